/*
 * Base screen that activities extend to get a banner ad that follows network state, an
 * interstitial ad, screen tracking and a shared options menu. onCreate tracks the screen,
 * registers a connectivity receiver and starts loading the interstitial. Both the receiver and
 * onResume call turnOnAdsIfNeed, which shows and reloads the banner while online and hides it
 * otherwise. The interstitial's callbacks load the next ad after one closes or fails to show.
 */
package com.galrolix.cardgame.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.galrolix.cardgame.R;
import com.galrolix.cardgame.ui.support.EmailHelper;
import com.galrolix.cardgame.ui.support.HelpActivity;
import com.galrolix.cardgame.util.AnalyticsTrackers;
import com.galrolix.cardgame.util.NetworkUtil;

public class BaseActivity extends AppCompatActivity {
    /**
     * With a value of 1, the modulo in displayInterstitial always yields 0, so every call that
     * finds a loaded ad while online shows it. With a value of 3, only every third call would show
     * it.
     */
    private final int AD_CALL_NUMBER_TO_SHOW_AD = 1;

    /**
     * Banner view found lazily through getAdWhirlLayout. It stays null when the layout has no such
     * view, and each banner method then does nothing.
     */
    private AdView adWhirlLayout = null;
    private InterstitialAd interstitial;

    private int adCallNumber = 0;

    private final BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            turnOnAdsIfNeed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsTrackers.getInstance().trackScreen(this);

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkStateReceiver, intentFilter);

        initAds();
    }

    /**
     * The interstitial load starts right away rather than waiting for the empty initialization
     * callback.
     */
    private void initAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        loadAd();
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitial) {
                        BaseActivity.this.interstitial = interstitial;
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Clears the activity's field, so displayInterstitial returns early until
                        // a later load succeeds.
                        interstitial = null;
                    }
                });
    }

    /**
     * Counts the call first, then returns early if no ad is loaded.
     */
    public void displayInterstitial() {
        adCallNumber++;
        adCallNumber %= AD_CALL_NUMBER_TO_SHOW_AD;
        if (interstitial == null) {
            return;
        }

        // Attaches the callback on each call. Reloading after dismissal or after a failure to show
        // means the next call has a fresh ad.
        interstitial.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdDismissedFullScreenContent() {
                loadAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                loadAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        });

        //show ad here
        if (adCallNumber == 0 && NetworkUtil.isOnline(this))
            interstitial.show(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = new MenuInflater(this);
        menuInflater.inflate(R.menu.menu_normal, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the three shared items, then still passes every item on to the superclass.
        switch (item.getItemId()) {
            case R.id.share:
                EmailHelper.share(this);
                break;
            case R.id.feedback:
                EmailHelper.sendFeedback(this);
                break;
            case R.id.help:
                Intent helpIntent = new Intent(this, HelpActivity.class);
                startActivity(helpIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(getClass().getName(), "onResume");
        turnOnAdsIfNeed();
    }

    /**
     * The view is looked up only while the field is null, so a failed lookup is retried on the
     * next call.
     */
    private void turnOnAdsIfNeed() {
        if (adWhirlLayout == null)
            adWhirlLayout = (AdView) getAdWhirlLayout();

        if (shouldTurnAd()) {
            turnOnAd();
        } else {
            turnOffAd();
        }
    }

    /**
     * Subclasses override this to decide when the banner appears. The default checks only
     * connectivity.
     */
    protected boolean shouldTurnAd() {
        return NetworkUtil.isOnline(this);
    }

    /**
     * Sends a new banner request on every call, which means on each resume and on each
     * connectivity broadcast while online.
     */
    protected void turnOnAd() {
        if (adWhirlLayout != null) {
            adWhirlLayout.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adWhirlLayout.loadAd(adRequest);
        }
    }

    protected void turnOffAd() {
        if (adWhirlLayout != null)
            adWhirlLayout.setVisibility(View.GONE);
    }

    /**
     * An override must return an AdView or null, because turnOnAdsIfNeed casts the result.
     */
    protected View getAdWhirlLayout() {
        return findViewById(R.id.adView);
    }

    @Override
    protected void onDestroy() {
        if (mNetworkStateReceiver != null)
            unregisterReceiver(mNetworkStateReceiver);
        super.onDestroy();
    }
}

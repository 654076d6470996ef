package com.galrolix.cardgame.ui.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.galrolix.cardgame.ui.support.PreferenceHelper;

/**
 * Base screen with Google sign-in. A subclass is told the outcome through onSignInSucceeded,
 * onSignInFailed and onDisconnected.
 */
public abstract class BaseGameActivity extends BaseActivity {
    private static final String TAG = "BaseGameActivity";

    /**
     * Kept far above RequestCodes' ordinals, so a sign-in result is never taken for one of the
     * requests that subclasses and modules start.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Subclasses set here, in onCreate, whether a silent sign-in is tried on start.
     */
    protected GameHelper mHelper = new GameHelper();

    private GoogleSignInClient mSignInClient;

    public static class GameHelper {
        private boolean mConnectOnStart;

        public void setConnectOnStart(boolean connectOnStart) {
            mConnectOnStart = connectOnStart;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
    }

    /**
     * Runs on every start, so the account is checked again each time the screen comes back.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mHelper.mConnectOnStart) {
            mSignInClient.silentSignIn().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    onSignInSucceeded();
                } else {
                    // The remembered account is gone, so the user has to sign in again.
                    Log.d(TAG, "silent sign-in failed", task.getException());
                    onDisconnected();
                }
            });
        }
    }

    /**
     * The signed-in account, or null when nobody is signed in.
     */
    public GoogleSignInAccount getApiClient() {
        return GoogleSignIn.getLastSignedInAccount(this);
    }

    /**
     * Opens the sign-in screen. Its answer comes back through onActivityResult.
     */
    protected void beginUserInitiatedSignIn() {
        try {
            startActivityForResult(mSignInClient.getSignInIntent(), RC_SIGN_IN);
        } catch (ActivityNotFoundException e) {
            // Nothing on this device shows the sign-in screen.
            Log.d(TAG, "no sign-in screen", e);
            onSignInFailed();
        }
    }

    /**
     * Signs out and forgets the remembered sign-in, so neither the next start nor the next launch
     * signs in again.
     */
    protected void signOut() {
        mSignInClient.signOut();
        mHelper.setConnectOnStart(false);
        PreferenceHelper.setLoggedInByGooglePlus(this, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // A cancelled sign-in has no account in its result, so it ends in onSignInFailed.
            GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    onSignInSucceeded();
                } else {
                    Log.d(TAG, "sign-in failed", task.getException());
                    onSignInFailed();
                }
            });
        }
    }

    public abstract void onSignInSucceeded();

    public abstract void onSignInFailed();

    public abstract void onDisconnected();
}

/*
 * Robolectric tests of CardGameActivity's right-hand navigation drawer: opening and closing it,
 * the titles it lists, and the activity, dialog or game module each item leads to. Each test
 * starts the activity with launch and taps items through SignInSignOutTest.tapDrawerItem. It then
 * checks either the module held in ModuleContainer or the intents recorded by the shadow activity.
 * Every test ends by pausing, stopping and destroying the activity.
 */
package com.galrolix.cardgame.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.ui.host.CreateHostDialog;
import com.galrolix.cardgame.ui.phom.CardView;
import com.galrolix.cardgame.ui.phom.OfflinePhomModule;
import com.galrolix.cardgame.ui.support.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer opened with the right menu button, and what each of its items does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DrawerMenuTest {
    /**
     * Both share items are expected to put this store link, built from the app's package name, in
     * their text.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.galrolix.cardgame";

    @Test
    public void drawerOpensWithItemsAndStartsNewGameDealsAgainAndOpensMyHost() {
        ActivityController<CardGameActivity> controller = launch();
        CardGameActivity activity = controller.get();
        View nav = activity.findViewById(R.id.nav_view_right);
        // The drawer starts hidden, and the same menu button both shows and hides it.
        assertEquals(View.GONE, nav.getVisibility());

        View menuButton = activity.findViewById(R.id.buttonRightMenu);
        menuButton.performClick();
        List<String> titles = new ArrayList<>();
        for (TextView row : rows(nav)) {
            titles.add(row.getText().toString());
        }
        // Only containment is checked, not order or count, so extra rows or a different order
        // still pass.
        for (int id : new int[]{R.string.menu_item_sign_in_by_google_account, R.string.menu_item_new_game,
                R.string.menu_item_play_again, R.string.menu_item_battle, R.string.menu_item_join_host,
                R.string.menu_item_my_host, R.string.share, R.string.feedback, R.string.help,
                R.string.share_result_on_facebook, R.string.app_chinese_chess}) {
            assertTrue(titles + " lacks " + activity.getString(id), titles.contains(activity.getString(id)));
        }
        menuButton.performClick();
        assertEquals(View.GONE, nav.getVisibility());

        // New game, OK: a new offline game replaces the current one.
        View oldGame = module(activity);
        SignInSignOutTest.tapDrawerItem(activity, activity.getString(R.string.menu_item_new_game));
        assertEquals(View.GONE, nav.getVisibility());
        // The new-game item shows DialogNewGame as the latest dialog, and its OK button confirms a
        // new offline game.
        DialogNewGame dialog = (DialogNewGame) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnOk).performClick();
        // Idling runs any work queued by the OK click before the container is read.
        ShadowLooper.idleMainLooper();
        assertTrue(module(activity) instanceof OfflinePhomModule);
        assertNotSame(oldGame, module(activity));

        // Play again: the same game deals new hands.
        View game = module(activity);
        // faceUpCards collects only card images that are not the card back, so right after a deal
        // it holds the local player's ten-card hand.
        Set<Integer> hand = faceUpCards(game);
        assertEquals(10, hand.size());
        SignInSignOutTest.tapDrawerItem(activity, activity.getString(R.string.menu_item_play_again));
        // assertSame shows that play-again deals within the existing module instead of building a
        // new one.
        assertSame(game, module(activity));
        assertEquals(10, faceUpCards(game).size());
        // The sets differ only when the redeal changes at least one card of the hand.
        assertNotEquals(hand, faceUpCards(game));

        // Play with friends, My host: the host dialog.
        SignInSignOutTest.tapDrawerItem(activity, activity.getString(R.string.menu_item_my_host));
        assertTrue(ShadowDialog.getLatestDialog() instanceof CreateHostDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        controller.pause().stop().destroy();
    }

    @Test
    public void drawerItemsOpenOtherAppsShareTheStoreLinkAndOpenHelp() {
        ActivityController<CardGameActivity> controller = launch();
        CardGameActivity activity = controller.get();

        // Nothing in this test installs that package, so the item is expected to fall back to a
        // store page.
        Intent app = tap(activity, R.string.app_chinese_chess);
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("market://details?id=com.galrolix.chessboard", app.getDataString());

        // Both share items go through the system chooser, so the real send intent is read from the
        // chooser's EXTRA_INTENT.
        Intent facebook = tap(activity, R.string.share_result_on_facebook);
        assertEquals(Intent.ACTION_CHOOSER, facebook.getAction());
        Intent post = facebook.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, post.getAction());
        assertEquals(STORE_LINK, post.getStringExtra(Intent.EXTRA_TEXT));

        Intent share = tap(activity, R.string.share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("Phom", text.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Phom " + STORE_LINK, text.getStringExtra(Intent.EXTRA_TEXT));

        Intent feedback = tap(activity, R.string.feedback);
        // Feedback is a direct ACTION_SENDTO intent, not a chooser, and its subject is the app
        // label and the version name joined by a space.
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto", feedback.getData().getScheme());
        assertEquals("Phom 1.0", feedback.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent help = tap(activity, R.string.help);
        // Help is an explicit intent, so only its component is compared.
        assertEquals(new ComponentName(activity, HelpActivity.class), help.getComponent());
        controller.pause().stop().destroy();
    }

    @Test
    public void moreAppsItemStartsTheInstalledApp() {
        ActivityController<CardGameActivity> controller = launch();
        CardGameActivity activity = controller.get();
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());

        // Installed: the app itself is started.
        ComponentName teamWall = new ComponentName("com.galrolix.teamwall", "com.galrolix.teamwall.Main");
        // Registering an activity with a MAIN/LAUNCHER filter lets getLaunchIntentForPackage find
        // it, so the item starts the app instead of opening a store page.
        packages.addActivityIfNotPresent(teamWall);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(teamWall, launcher);
        assertEquals(teamWall, tap(activity, R.string.app_teamwall).getComponent());

        controller.pause().stop().destroy();
    }

    private static ActivityController<CardGameActivity> launch() {
        ActivityController<CardGameActivity> controller = Robolectric.buildActivity(CardGameActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Taps the drawer item and returns the one activity it started. */
    private static Intent tap(Activity activity, int title) {
        // Clearing first keeps earlier starts, such as those from setup, from being taken for this
        // item's intent.
        shadowOf(activity).clearNextStartedActivities();
        SignInSignOutTest.tapDrawerItem(activity, activity.getString(title));
        Intent started = shadowOf(activity).getNextStartedActivity();
        // No second started activity may follow, so an item that launches two things fails here.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        return started;
    }

    private static List<TextView> rows(View nav) {
        List<TextView> rows = new ArrayList<>();
        SignInSignOutTest.collect(nav, 0, rows);
        return rows;
    }

    private static View module(Activity activity) {
        // The current game module is taken to be the first child of ModuleContainer.
        return ((ViewGroup) activity.findViewById(R.id.ModuleContainer)).getChildAt(0);
    }

    /** The resource ids of the cards shown face up: the local player's hand. */
    private static Set<Integer> faceUpCards(View view) {
        Set<Integer> out = new HashSet<>();
        // card_back marks a face-down card, so the other seats' cards drawn face down are left
        // out; the set also drops duplicate ids.
        if (view instanceof CardView && ((ImageView) view).getDrawable() != null) {
            int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            if (res != R.drawable.card_back) {
                out.add(res);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(faceUpCards(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}

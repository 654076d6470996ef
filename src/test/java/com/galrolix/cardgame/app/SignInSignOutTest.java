/*
 * Robolectric tests for signing in and out with Google from the toolbar button and the right
 * drawer. They check which toolbar buttons show and the name on seat 2's panel across relaunches
 * of CardGameActivity. answerSignIn, tapDrawerItem and collect are package-private so the other
 * app tests can use them too. answerSignIn must follow the click that started the sign-in screen,
 * since it answers the next activity started for a result. Sign-in state outlives a launch, which
 * the later launch in each test checks.
 */
package com.galrolix.cardgame.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrolix.cardgame.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign in and sign out with Google, from the toolbar and from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SignInSignOutTest {

    @Test
    public void signInFromToolbarNamesSeatTwoAndSignOutFromDrawerLastsToNextLaunch() {
        ActivityController<CardGameActivity> first = launch();
        CardGameActivity activity = first.get();
        assertSignedIn(activity, false);

        activity.findViewById(R.id.buttonLoginViaGoogle).performClick();
        answerSignIn(activity, "toolbar-user", "Alice");

        assertSignedIn(activity, true);
        // Names are numbered from 1, so seat 2 shows as "3." followed by the account's display
        // name.
        assertTrue(seatNames(activity).contains("3. Alice"));

        tapDrawerItem(activity, activity.getString(R.string.menu_item_sign_out_google_account));
        assertSignedIn(activity, false);
        // Signing out from the drawer also closes the drawer.
        assertEquals(View.GONE, activity.findViewById(R.id.nav_view_right).getVisibility());
        first.pause().stop().destroy();

        ActivityController<CardGameActivity> second = launch();
        assertSignedIn(second.get(), false);
        // After signing out, the relaunch seats the default human name instead of the account.
        assertTrue(seatNames(second.get()).contains("3. " + second.get().getString(R.string.human)));
        second.pause().stop().destroy();
    }

    @Test
    public void signInFromDrawerWithoutAccountStaysOutAndRememberedSignInComesBackOnNextLaunch() {
        ActivityController<CardGameActivity> first = launch();
        CardGameActivity activity = first.get();
        String signIn = activity.getString(R.string.menu_item_sign_in_by_google_account);

        // No sign-in screen on the device: nothing is started and it stays signed out.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves a started intent, so this tap acts as on a device with no sign-in screen; it is
        // turned off again so later starts are only recorded.
        tapDrawerItem(activity, signIn);
        assertSignedIn(activity, false);
        shadowOf(activity.getApplication()).checkActivities(false);

        tapDrawerItem(activity, signIn);
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result carries no account and leaves the app signed out.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertSignedIn(activity, false);

        tapDrawerItem(activity, signIn);
        answerSignIn(activity, "drawer-user", "Bob");
        assertSignedIn(activity, true);
        // A new game started while signed in seats the account too.
        tapDrawerItem(activity, activity.getString(R.string.menu_item_new_game));
        // Confirms the new-game dialog with its OK button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(seatNames(activity).contains("3. Bob"));
        first.pause().stop().destroy();

        // Still signed in: the next launch signs in silently.
        ActivityController<CardGameActivity> second = launch();
        assertSignedIn(second.get(), true);
        assertTrue(seatNames(second.get()).contains("3. Bob"));
        second.pause().stop().destroy();

        // The remembered account is gone from the device: the launch ends signed out.
        GoogleSignIn.getClient(second.get(), GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        // Signing out through the Google client forgets the remembered account, so the silent
        // sign-in on the next launch finds none.
        ActivityController<CardGameActivity> third = launch();
        assertSignedIn(third.get(), false);
        third.pause().stop().destroy();
    }

    private static ActivityController<CardGameActivity> launch() {
        // Idles the main looper after setup so work posted during launch, such as the silent
        // sign-in, runs before the caller asserts.
        ActivityController<CardGameActivity> controller = Robolectric.buildActivity(CardGameActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Answers the sign-in screen that the app just started with the given account. */
    static void answerSignIn(Activity activity, String id, String name) {
        // Returns RESULT_OK to the sign-in screen with the account id and display name as extras,
        // then idles the looper so the app handles the result.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, id)
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, name));
        ShadowLooper.idleMainLooper();
    }

    /** Opens the drawer with the menu button and taps the row with the given title. */
    static void tapDrawerItem(Activity activity, String title) {
        // Fails if the menu button did not show the drawer; id 0 collects every TextView in it,
        // and the row whose text equals title is clicked, with performClick returning true only
        // when a click listener ran.
        activity.findViewById(R.id.buttonRightMenu).performClick();
        ShadowLooper.idleMainLooper();
        View nav = activity.findViewById(R.id.nav_view_right);
        assertEquals(View.VISIBLE, nav.getVisibility());
        List<TextView> rows = new ArrayList<>();
        collect(nav, 0, rows);
        for (TextView row : rows) {
            if (title.contentEquals(row.getText())) {
                assertTrue(row.performClick());
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    private static void assertSignedIn(Activity activity, boolean signedIn) {
        // Signed in, the login button is gone and the play-with-friend and top players buttons are
        // visible; signed out, it is the other way round.
        int shown = signedIn ? View.VISIBLE : View.GONE;
        assertEquals(signedIn ? View.GONE : View.VISIBLE, activity.findViewById(R.id.buttonLoginViaGoogle).getVisibility());
        assertEquals(shown, activity.findViewById(R.id.buttonPlayWithFriend).getVisibility());
        assertEquals(shown, activity.findViewById(R.id.buttonTopPlayersContainer).getVisibility());
    }

    /**
     * Returns the seat names in the order collect walks the views.
     */
    private static List<String> seatNames(Activity activity) {
        List<TextView> views = new ArrayList<>();
        collect(activity.findViewById(R.id.ModuleContainer), R.id.textViewName, views);
        List<String> names = new ArrayList<>();
        for (TextView view : views) {
            names.add(view.getText().toString());
        }
        return names;
    }

    /** Collects the TextViews under view with the given id (0: any id). */
    static void collect(View view, int id, List<TextView> out) {
        // Walks depth first and checks each view before its children, so results follow layout
        // order; subclasses of TextView such as Button are collected too.
        if (view instanceof TextView && (id == 0 || view.getId() == id)) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }
}

/*
 * Drives CardGameActivity under Robolectric through Google sign-in and the choice of three
 * friends, then feeds the resulting GooglePhomModule JSON match data. Setup answers the sign-in
 * intent that the login click starts, delivers the player-selection result, and takes the module
 * from ModuleContainer. Each test then passes a string built by match() to updateGameplayData and
 * advances the main looper with idle() before checking views. Seating is read from the
 * GooglePlayPhomController singleton and GameOption's static fields, so the tests depend on setup
 * having filled them.
 */
package com.galrolix.cardgame.ui.phom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.app.CardGameActivity;
import com.galrolix.cardgame.app.RequestCodes;
import com.galrolix.cardgame.backend.client.model.OnlinePlayer;
import com.galrolix.cardgame.engine.googleplay.GooglePlayPhomController;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A Play Games match: the player signs in, picks three friends and receives match data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GoogleMatchTest {
    /**
     * Kept so that closeApp can drive the activity through pause, stop and destroy after each
     * test.
     */
    private ActivityController<CardGameActivity> app;
    private CardGameActivity activity;
    private GooglePhomModule module;

    @Before
    public void signInAndPickFriends() {
        app = Robolectric.buildActivity(CardGameActivity.class).setup();
        activity = app.get();
        activity.findViewById(R.id.buttonLoginViaGoogle).performClick();
        // The login click started the sign-in activity for a result; receiveResult answers that
        // same intent with RESULT_OK and the account id "me-id".
        Intent signIn = shadowOf(activity).peekNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "me-id").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Me"));
        // Lets the work that the sign-in result posted run before the player choice arrives.
        idle();
        ArrayList<String> friends = new ArrayList<>(List.of("friend-a", "friend-b", "friend-c"));
        // The request code is the enum ordinal, and the chosen ids travel under the "players"
        // extra.
        shadowOf(activity).callOnActivityResult(RequestCodes.REQUEST_CODE_SELECT_PLAYERS.ordinal(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("players", friends));
        idle();
        // Assumes the module is the container's first child once both results are handled.
        module = (GooglePhomModule) ((ViewGroup) activity.findViewById(R.id.ModuleContainer)).getChildAt(0);
    }

    @After
    public void closeApp() {
        app.pause().stop().destroy();
    }

    @Test
    public void selectedPlayersAreSeatedBesideThePlayer() {
        // Expected seating: the three friends fill seats 0, 1 and 3 in the order chosen, with the
        // signed-in player at seat 2.
        String[] ids = {"friend-a", "friend-b", "me-id", "friend-c"};
        for (int seat = 0; seat < 4; seat++) {
            OnlinePlayer player = GooglePlayPhomController.getInstance().getPlayer(seat);
            assertEquals(ids[seat], player.getPlayerId());
            assertTrue(player.isHuman());
        }
        // myID equals the index of "me-id" in the seat order above.
        assertEquals(2, GameOption.myID);
        assertEquals(module, module.mainView.getParent());
    }

    @Test
    public void matchDataAppliedShowsItsCards() throws Exception {
        // With null, only seat 2 reports a client version, so no version mismatch comes into play.
        module.updateGameplayData(match(null));
        idle();
        TreeSet<Integer> faceUp = new TreeSet<>();
        int faceDown = 0;
        for (int i = 0; i < module.mainView.getChildCount(); i++) {
            if (!(module.mainView.getChildAt(i) instanceof CardView)) continue;
            CardView card = (CardView) module.mainView.getChildAt(i);
            // Face is judged by the drawable's resource: a card_back image counts as face down,
            // anything else as face up.
            if (shadowOf(card.getDrawable()).getCreatedFromResId() == R.drawable.card_back) faceDown++;
            else faceUp.add(card.getCardID());
        }
        // In match(), seats 0 and 1 take ids 0 to 8 and 9 to 17, so seat 2's ten cards are 18 to
        // 27.
        assertEquals(new TreeSet<>(List.of(18, 19, 20, 21, 22, 23, 24, 25, 26, 27)), faceUp);
        // Seats 0, 1 and 3 hold nine cards each and the centre holds 52 - 37 = 15, giving 27 + 15
        // = 42 face-down cards.
        assertEquals(3 * 9 + 15, faceDown);
        assertEquals(activity.getString(R.string.please_throw_your_card_to_the_right),
                ((TextView) module.mainView.findViewById(R.id.messageTextView)).getText().toString());
    }

    @Test
    public void aPlayerOnAnotherVersionBringsTheWarningAndPlayStops() throws Exception {
        // Seat 0 reports a different version string from seat 2's "h-phom-engine-v2.1", which
        // should bring up the wrong-version dialog.
        module.updateGameplayData(match("h-phom-engine-v2.0"));
        idle();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals(activity.getString(R.string.wrong_version_message), shadowOf(warning).getMessage().toString());

        // A touch on the desk after the warning is expected to be refused with the
        // can_not_continue_play toast.
        MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 300, 300, 0);
        module.mainView.dispatchTouchEvent(down);
        assertEquals(activity.getString(R.string.can_not_continue_play), ShadowToast.getTextOfLatestToast());
    }

    /** Match data as another player's device sends it: seat 2 holds cards 18 to 27 and plays first. */
    private static String match(String seat0Version) throws Exception {
        // Builds the same message shape another device sends: res_get_cards_info with four players
        // and a comma-joined centre.
        JSONArray players = new JSONArray();
        int next = 0;
        for (int seat = 0; seat < 4; seat++) {
            StringBuilder cards = new StringBuilder();
            // next runs on across seats, so the ids are consecutive. Seat 0 gets "0,1,...,8", and
            // seat 2 alone takes ten cards.
            for (int k = 0; k < (seat == 2 ? 10 : 9); k++) cards.append(k == 0 ? "" : ",").append(next++);
            JSONObject player = new JSONObject().put("position", seat).put("name", "P" + seat)
                    .put("cards", cards).put("score", 0).put("is_human", true);
            // The key is spelled "client_verion" here. Seat 2 always gets it, while seat 0 gets it
            // only for a non-null argument.
            if (seat == 2) player.put("client_verion", "h-phom-engine-v2.1");
            if (seat == 0 && seat0Version != null) player.put("client_verion", seat0Version);
            players.put(player);
        }
        // The centre takes whatever ids are left: 37 to 51, fifteen cards.
        StringBuilder center = new StringBuilder();
        while (next < 52) center.append(center.length() == 0 ? "" : ",").append(next++);
        return new JSONObject().put("command", "res_get_cards_info").put("current_playing_id", 2)
                .put("center_cards", center).put("players", players).put("is_matched", false).toString();
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms, running every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}

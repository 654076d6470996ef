/*
 * Robolectric tests that drive CardGameActivity through sign-in, ended rounds and the top players
 * button. They check three things together: the HMatch rows in the device database, the total on
 * seat 2's panel, and the scores the Games leaderboards client returns. Each test launches the
 * activity, idles the main looper so launch work runs, then empties the HMatch table and seeds
 * rows with match. A row is pending while its includeInTotal flag is false, and pending counts
 * those rows for one leaderboard. The upload after sign-in finishes off the main thread, so
 * waitFor polls while idling the looper, and one test swaps RxJava's io scheduler to fix the order
 * of an upload and a new round.
 */
package com.galrolix.cardgame.app;

import android.view.View;
import android.widget.TextView;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.db.DatabaseHelper;
import com.galrolix.cardgame.db.model.HMatch;
import com.galrolix.cardgame.db.model.HSaveGame;
import com.galrolix.cardgame.ui.base.BaseMessage;
import com.galrolix.cardgame.ui.base.BaseModule;
import com.galrolix.cardgame.ui.base.MessageManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.snapshot.Snapshot;
import com.j256.ormlite.dao.Dao;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Matches kept on the device are added to the saved total of their leaderboard after sign-in,
 * the total is shown and submitted, and the top players button opens the leaderboard.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SavedTotalsAndLeaderboardsTest {

    @Test
    public void pendingMatchesAreAddedToTheSavedTotalShownAndSubmittedAfterSignIn() throws Exception {
        // setup() moves the activity through create, start and resume; idling the main looper
        // afterwards runs the work posted during launch.
        ActivityController<CardGameActivity> controller = Robolectric.buildActivity(CardGameActivity.class).setup();
        CardGameActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        Dao<HMatch, Integer> dao = DatabaseHelper.getGlobalInstance().getHMatchDao();
        // A delete builder with no where clause removes every HMatch row, so the pending counts
        // below depend only on the rows this test adds.
        dao.deleteBuilder().delete();
        // The offline game has one human, so its board is the one-player leaderboard.
        String board = activity.getString(R.string.leaderboard_one_player);
        String otherBoard = activity.getString(R.string.leaderboard_four_players);
        // On the one-player board 40 and -10 are pending and 500 is already counted, so it must
        // not be added again; the 70 sits on the four-player board and stays pending after
        // sign-in.
        dao.create(match(board, 40, false));
        dao.create(match(board, -10, false));
        dao.create(match(board, 500, true));
        dao.create(match(otherBoard, 70, false));

        // A round ends while signed out: it is kept on the device only.
        submitScoreMessage();
        ShadowLooper.idleMainLooper();
        // The two seeded pending rows on this board became three, so the round that ended while
        // signed out was stored as one more pending row.
        assertEquals(3, pending(dao, board));

        // The click starts the sign-in screen, which answerSignIn then answers with the account.
        activity.findViewById(R.id.buttonLoginViaGoogle).performClick();
        SignInSignOutTest.answerSignIn(activity, "totals-user", "Carol");
        TextView total = myTotalView(activity);
        // Polls until the total reads $30; the seeded pending rows give 40 - 10 = 30, and the
        // counted 500 is not part of it.
        waitFor(() -> "Total $30".contentEquals(total.getText()));

        // Once counted, this board has no pending rows, while the four-player row is left
        // untouched.
        assertEquals(0, pending(dao, board));
        assertEquals(1, pending(dao, otherBoard));
        LeaderboardScore mine = myScore(board, "totals-user");
        // The submitted raw score is the total times 1,000,000: a total of 30 is sent as
        // 30,000,000.
        assertEquals(30_000_000L, mine.getRawScore());
        // The top player button now names Carol and the latest toast is the best-player
        // congratulation, so the new score leads the board.
        assertEquals("Carol", ((TextView) activity.findViewById(R.id.buttonTopPlayerName)).getText().toString());
        assertEquals(activity.getString(R.string.congratulation_you_are_best_player), ShadowToast.getTextOfLatestToast());

        // Another round while signed in: only the new match is added, never the counted ones.
        dao.create(match(board, 5, false));
        // A new pending 5 on top of 30 gives the $35 total and a raw score of 35,000,000.
        submitScoreMessage();
        waitFor(() -> "Total $35".contentEquals(total.getText()));
        assertEquals(0, pending(dao, board));
        assertEquals(35_000_000L, myScore(board, "totals-user").getRawScore());
        // The saved game read back from its bytes keeps its leaderboard.
        Snapshot saved = Games.getSnapshotsClient(null, GoogleSignIn.getLastSignedInAccount(null))
                .open(board, false, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).getResult().getData();
        // Opens the saved game named by the leaderboard id with the most-recently-modified
        // resolution policy and parses its raw bytes with HSaveGame.
        assertEquals(board, new HSaveGame(saved.getSnapshotContents().readFully()).getLeaderboardStringType());
        // Ends the activity's lifecycle before the next test launches a new one.
        controller.pause().stop().destroy();
    }

    @Test
    public void aRoundEndingWhileAnUploadWaitsIsAddedOnceAfterIt() throws Exception {
        // With every io scheduler replaced by a TestScheduler, io work is queued and runs only
        // when triggerActions is called, so the sign-in upload is held back while the next round
        // ends.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        // The finally block restores RxJava's default schedulers even when an assertion fails, so
        // later tests run their io work normally.
        try {
            ActivityController<CardGameActivity> controller = Robolectric.buildActivity(CardGameActivity.class).setup();
            CardGameActivity activity = controller.get();
            ShadowLooper.idleMainLooper();
            Dao<HMatch, Integer> dao = DatabaseHelper.getGlobalInstance().getHMatchDao();
            dao.deleteBuilder().delete();
            String board = activity.getString(R.string.leaderboard_one_player);
            // Kept under the other test's total, which expects its player on top of the board.
            dao.create(match(board, 20, false));
            // 20 - 10 leaves 10 pending at sign-in; the 5 created below brings it to 15.
            dao.create(match(board, -10, false));

            // The sign-in's upload waits for the io thread while another round ends.
            activity.findViewById(R.id.buttonLoginViaGoogle).performClick();
            SignInSignOutTest.answerSignIn(activity, "overlap-user", "Fay");
            // This row is created after the sign-in but before the io queue runs, so the held
            // upload and the new round overlap.
            dao.create(match(board, 5, false));
            submitScoreMessage();
            ShadowLooper.idleMainLooper();
            // Runs the queued io work, then idles the looper to deliver its results to the views.
            io.triggerActions();
            ShadowLooper.idleMainLooper();

            assertEquals(0, pending(dao, board));
            // 20 - 10 + 5 = 15 shows the 5 counted once; counting it in both the upload and the
            // round would give $20.
            assertEquals("Total $15", myTotalView(activity).getText().toString());
            assertEquals(15_000_000L, myScore(board, "overlap-user").getRawScore());
            controller.pause().stop().destroy();
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void signInWhilePlayGamesCannotBeReachedLeavesTheTableAsItWas() throws Exception {
        ActivityController<CardGameActivity> controller = Robolectric.buildActivity(CardGameActivity.class).setup();
        CardGameActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        DatabaseHelper.getGlobalInstance().getHMatchDao().deleteBuilder().delete();
        String total = myTotalView(activity).getText().toString();
        // Makes the Games clients fail; the finally block switches them back so the failure cannot
        // reach later tests.
        Games.setUnreachable(true);
        try {
            // The player, the top score and the saved total all fail to load.
            activity.findViewById(R.id.buttonLoginViaGoogle).performClick();
            SignInSignOutTest.answerSignIn(activity, "unreachable-user", "Gus");
        } finally {
            Games.setUnreachable(false);
        }
        // The top players button shows as it does when signed in, but the top player name stays
        // empty.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonTopPlayersContainer).getVisibility());
        assertEquals("", ((TextView) activity.findViewById(R.id.buttonTopPlayerName)).getText().toString());
        // The total reads as it did before sign-in, since the saved total never loaded.
        assertEquals(total, myTotalView(activity).getText().toString());
        List<TextView> names = new ArrayList<>();
        SignInSignOutTest.collect(activity.findViewById(R.id.ModuleContainer), R.id.textViewName, names);
        // With the player unloaded, seat 2's panel, the third one collected, keeps the default
        // human name.
        assertEquals("3. " + activity.getString(R.string.human), names.get(2).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void topPlayersButtonOpensTheLeaderboardAfterSignInWhenAskedSignedOut() {
        ActivityController<CardGameActivity> controller = Robolectric.buildActivity(CardGameActivity.class).setup();
        CardGameActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        List<PhomLeaderboard> boards = PhomLeaderBoards.getInstance().getLeaderBoards();
        // The third entry of the leaderboard list pairs the three-player board's id with its
        // display name.
        assertEquals(activity.getString(R.string.leaderboard_three_players), boards.get(2).id);
        assertEquals(activity.getString(R.string.leaderboard_three_players_text), boards.get(2).name);

        // Tapped while signed out, the button first starts the sign-in screen; once that is
        // answered, the leaderboard is started.
        activity.findViewById(R.id.buttonTopPlayersContainer).performClick();
        ShadowLooper.idleMainLooper();
        SignInSignOutTest.answerSignIn(activity, "board-user", "Dave");
        assertLeaderboardOpened(activity);

        // Now signed in, a second tap starts the leaderboard directly.
        activity.findViewById(R.id.buttonTopPlayersContainer).performClick();
        ShadowLooper.idleMainLooper();
        assertLeaderboardOpened(activity);
        controller.pause().stop().destroy();
    }

    /**
     * getNextStartedActivityForResult removes the entry it returns, so each call checks the next
     * activity started for a result: here the one-player leaderboard with the leaderboard request
     * code's ordinal.
     */
    private static void assertLeaderboardOpened(CardGameActivity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, started.intent.getAction());
        assertEquals(activity.getString(R.string.leaderboard_one_player),
                started.intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        assertEquals(RequestCodes.REQUEST_CODE_LEADERBOARD.ordinal(), started.requestCode);
    }

    /**
     * Builds a match on the given board for seat 2, the human's seat; money is the amount it adds
     * to the total, and counted marks it as already included.
     */
    private static HMatch match(String board, long money, boolean counted) {
        HMatch match = new HMatch();
        match.setLeaderboardStringType(board);
        match.setLeaderboardType(1);
        match.setMoney(money);
        match.setIncludeInTotal(counted);
        match.setMyPosition(2);
        return match;
    }

    /**
     * Sends the submit-score message through the static message manager, using the message type's
     * ordinal as its id.
     */
    private static void submitScoreMessage() {
        BaseModule.MSGManager.sendMessage(new BaseMessage(MessageManager.MessageType.MSG_SUBMIT_SCORE.ordinal()).buildMessage());
    }

    /**
     * Counts the rows of one board whose includeInTotal column is false, using the column names
     * leaderboardStringType and includeInTotal.
     */
    private static long pending(Dao<HMatch, Integer> dao, String board) throws Exception {
        return dao.queryBuilder().where().eq("leaderboardStringType", board).and().eq("includeInTotal", false).countOf();
    }

    private static TextView myTotalView(CardGameActivity activity) {
        List<TextView> totals = new ArrayList<>();
        SignInSignOutTest.collect(activity.findViewById(R.id.ModuleContainer), R.id.textViewTotalMoney, totals);
        // Seat 2's panel is the third one drawn.
        return totals.get(2);
    }

    /**
     * Loads the board's all-time public top scores and returns the entry held by playerId, failing
     * the test if there is none.
     */
    private static LeaderboardScore myScore(String board, String playerId) {
        // Any signed-in account may read the public leaderboard.
        LeaderboardScoreBuffer scores = Games.getLeaderboardsClient(null, GoogleSignIn.getLastSignedInAccount(null))
                .loadTopScores(board, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, 0, true)
                .getResult().get().getScores();
        for (int i = 0; i < scores.getCount(); i++) {
            if (playerId.equals(scores.get(i).getScoreHolder().getPlayerId())) {
                return scores.get(i);
            }
        }
        throw new AssertionError("no score of " + playerId);
    }

    /** The upload runs on RxJava's io thread and posts its result to the main looper. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after ten seconds; each pass sleeps 10 ms so the io thread can work, then idles
        // the looper to run what it posted.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}

/*
 * Opens the online Phom module by sending MSG_TURN_ON_MODULE and keeps its BattleDeskView. It then
 * feeds that view card-info JSON, as GameClient would, either read line by line from a socket on
 * the TCPIPPhomServerController singleton's port or taken from host.getCardInfos() and edited. The
 * tests check the ranking and money shown after a won game, that the player's hand order survives
 * host updates, and that a seat with an empty hand string does not disturb seat 2's cards. idle()
 * both advances the main looper and sleeps in real time, so the host's threads can progress
 * between checks.
 */
package com.galrolix.cardgame.ui.phom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.app.CardGameActivity;
import com.galrolix.cardgame.backend.client.GameClient;
import com.galrolix.cardgame.backend.client.model.OnlinePlayer;
import com.galrolix.cardgame.backend.server.TCPIPPhomServerController;
import com.galrolix.cardgame.ui.base.BaseMessage;
import com.galrolix.cardgame.ui.base.BaseModule;
import com.galrolix.cardgame.ui.base.MessageManager;
import com.galrolix.cardgame.ui.factory.GameFactory;
import com.galrolix.cardgame.util.PrefHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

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
import org.robolectric.shadows.ShadowDialog;

/**
 * The online table (seat 2) reading the card info that the app's host writes, as the client
 * hands each res_get_cards_info to it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OnlineTableRulesTest {
    private ActivityController<CardGameActivity> app;
    /**
     * The host is a process-wide singleton, so its card info and sessions are shared by all tests
     * here.
     */
    private final TCPIPPhomServerController host = TCPIPPhomServerController.getInstance();
    private OnlinePhomModule.BattleDeskView table;

    @Before
    public void openOnlineTable() throws Exception {
        app = Robolectric.buildActivity(CardGameActivity.class).setup();
        // The module to open is named in the message's data under KEY_MODULE.
        BaseMessage turnOn = new BaseMessage(MessageManager.MessageType.MSG_TURN_ON_MODULE.ordinal());
        turnOn.getData().putString(MessageManager.Data.KEY_MODULE.name(), GameFactory.ModuleType.MODULE_ONLINE_PHOM.name());
        BaseModule.MSGManager.sendMessage(turnOn.buildMessage());
        idle();
        // The desk view is reached through the module, the first child of ModuleContainer.
        table = ((OnlinePhomModule) ((ViewGroup) app.get().findViewById(R.id.ModuleContainer)).getChildAt(0)).mainView;
    }

    @After
    public void closeApp() {
        app.pause().stop().destroy();
    }

    @Test
    public void aWonGameFromTheHostShowsTheRankingAndMoney() throws Exception {
        // One ten-second deadline bounds every wait in this test: the port, the session and the
        // end of the game.
        long end = System.currentTimeMillis() + 10000;
        int port;
        // Polls until a positive port is stored, idling between checks so the main looper keeps
        // running.
        while ((port = PrefHelper.getIntPrefKey(app.get(), PrefHelper.KEYS.SERVER_GAME_PORT)) <= 0) {
            assertTrue(System.currentTimeMillis() < end);
            idle();
        }
        // This socket plays the watching client. try-with-resources closes it when the test leaves
        // the block.
        try (Socket watcher = new Socket(InetAddress.getLoopbackAddress(), port)) {
            // Seat 2 is dealt ten cards that are all in groups, so the host's computer there wins
            // at once without throwing.
            host.setCardsInfo(deal("0,1,2,4,5,6,8,9,10,11"));
            // The game is started only after the host has registered this socket as a client
            // session, so the socket receives every update.
            while (host.getClientSessions().isEmpty()) {
                assertTrue(System.currentTimeMillis() < end);
                idle();
            }
            host.startGame();
            BufferedReader in = new BufferedReader(new InputStreamReader(watcher.getInputStream()));
            JSONObject won = null;
            while (won == null) {
                assertTrue("no end of game", System.currentTimeMillis() < end);
                idle();
                // ready() drains only what is already buffered, so readLine never blocks and the
                // deadline check keeps running.
                while (in.ready()) {
                    JSONObject line = new JSONObject(in.readLine());
                    // Each line goes to the table exactly as the client would pass it. The loop
                    // stops at the line flagged game_finished_by_player_won.
                    table.onUpdatedCardsInfo(GameClient.getInstance(), line);
                    if (line.optBoolean("game_finished_by_player_won")) won = line;
                }
            }
            idle();
            // rank_list holds seat numbers joined by "#", with the winner first.
            String[] rank = won.getString("rank_list").split("#");
            assertEquals("2", rank[0]);
            // An instant win collects WIN from each of the three other seats.
            assertEquals(3 * GameOption.WIN, host.getPlayer(2).getMatchMoney());
            assertEquals(10, myHand().size());
            Dialog over = ShadowDialog.getLatestDialog();
            int[] names = {R.id.textViewPlayer1, R.id.textViewPlayer2, R.id.textViewPlayer3, R.id.textViewPlayer4};
            int seat = 0;
            // Only seat panels contain textViewMoney. The counter assumes they appear as children
            // in seat order 0 to 3.
            for (int i = 0; i < table.getChildCount(); i++) {
                TextView money = table.getChildAt(i).findViewById(R.id.textViewMoney);
                if (money == null) continue;
                OnlinePlayer player = host.getPlayer(seat);
                // Money is shown as total and signed match change. For example, money 300 with
                // match money -50 gives "$300(-50)", and zero match money shows "+0".
                assertEquals(String.format("$%d(%s%d)", player.getMoney(), player.getMatchMoney() < 0 ? "-" : "+",
                        Math.abs(player.getMatchMoney())), money.getText().toString());
                // The dialog's n-th name row must be the player at rank n.
                assertEquals(host.getPlayer(Integer.parseInt(rank[seat])).getPlayerName(),
                        ((TextView) over.findViewById(names[seat++])).getText().toString());
            }
            // Exactly four seat panels were found and checked.
            assertEquals(4, seat);
        }
    }

    @Test
    public void handOrderIsKeptAcrossUpdatesFromTheHost() throws Exception {
        JSONObject first = new JSONObject(host.getCardInfos());
        // me is the same object held inside first, so the edits below change the info sent in the
        // second update.
        JSONObject me = first.getJSONArray("players").getJSONObject(2).put("is_human", true); // joined
        table.onUpdatedCardsInfo(GameClient.getInstance(), first);
        idle();
        List<CardView> hand = myHand();
        assertEquals(10, hand.size());

        // The player drags the leftmost card past the right end of the hand.
        CardView moved = hand.get(0), last = hand.get(9);
        // Presses the leftmost card, moves 10 px past the right edge of the last card, and lifts
        // there. Idling before the lift lets the move be handled.
        touch(MotionEvent.ACTION_DOWN, moved.getLeft() + 2, moved.getTop() + 5);
        touch(MotionEvent.ACTION_MOVE, last.getLeft() + last.getWidth() + 10, last.getTop() + 5);
        idle();
        touch(MotionEvent.ACTION_UP, last.getLeft() + last.getWidth() + 10, last.getTop() + 5);
        idle();
        List<Integer> arranged = myHandIds();
        // The moved card now sits at the right end of the hand.
        assertEquals(moved.getCardID(), (int) arranged.get(9));

        // The host's next update: the fourth card was thrown and the deck's top card drawn.
        String[] deck = first.getString("center_cards").split(",");
        // The drawn card is the last id in center_cards.
        String drawn = deck[deck.length - 1];
        List<String> cards = new ArrayList<>(List.of(me.getString("cards").split(",")));
        // remove(Object) drops the id by value: the card that sat fourth in the player's
        // arrangement.
        cards.remove(String.valueOf(arranged.get(3)));
        // The host lists the drawn card first. The expected order below puts it last, so the
        // display must follow the player's arrangement, not the host's list.
        cards.add(0, drawn);
        me.put("cards", String.join(",", cards)).put("thrown_cards", String.valueOf(arranged.get(3)));
        // The deck loses its last id, the card that was drawn.
        first.put("center_cards", String.join(",", List.of(deck).subList(0, deck.length - 1)));
        table.onUpdatedCardsInfo(GameClient.getInstance(), first);
        idle();

        List<Integer> expected = new ArrayList<>(arranged);
        // remove(3) on a List<Integer> removes by index, matching the thrown fourth card.
        expected.remove(3);
        expected.add(Integer.parseInt(drawn));
        assertEquals(expected, myHandIds());
    }

    @Test
    public void aSeatWithAnEmptyHandInAnUpdateHoldsNoCards() throws Exception {
        JSONObject info = new JSONObject(host.getCardInfos());
        // Seat 0's cards become an empty string.
        info.getJSONArray("players").getJSONObject(0).put("cards", "");
        table.onUpdatedCardsInfo(GameClient.getInstance(), info);
        idle();
        // Seat 2's ten cards are still laid out after that update.
        assertEquals(10, myHand().size());
    }

    /** Host card info with seat 2 holding the given cards, the others nine each, seat 2 to play. */
    private static String deal(String seat2) throws Exception {
        List<String> rest = new ArrayList<>();
        // Commas wrap both sides so ids match whole. Without them, id 1 would be found inside "10"
        // or "11".
        for (int id = 0; id < 52; id++) if (!("," + seat2 + ",").contains("," + id + ",")) rest.add(String.valueOf(id));
        JSONArray players = new JSONArray();
        for (int seat = 0; seat < 4; seat++) {
            // Seats 0, 1 and 3 each take the next nine of the 42 ids left; the remaining 15 become
            // the centre.
            String cards = seat == 2 ? seat2 : String.join(",", rest.subList(0, 9));
            if (seat != 2) rest = rest.subList(9, rest.size());
            players.put(new JSONObject().put("position", seat).put("name", "Seat" + seat).put("cards", cards)
                    .put("score", 0).put("is_human", false));
        }
        // Seat 2 is on turn, and no match has been taken yet.
        return new JSONObject().put("command", "res_get_cards_info").put("current_playing_id", 2)
                .put("center_cards", String.join(",", rest)).put("players", players).put("is_matched", false).toString();
    }

    /** Seat 2's cards on the table, left to right. */
    private List<CardView> myHand() {
        List<CardView> hand = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            View child = table.getChildAt(i);
            // Seat 2's cards are the CardViews whose top sits at GameOption.y[2]. Sorting by left
            // edge gives the on-screen order.
            if (child instanceof CardView && child.getTop() == GameOption.y[2]) hand.add((CardView) child);
        }
        hand.sort((a, b) -> a.getLeft() - b.getLeft());
        return hand;
    }

    private List<Integer> myHandIds() {
        return myHand().stream().map(CardView::getCardID).collect(Collectors.toList());
    }

    private void touch(int action, float x, float y) {
        // Each event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        table.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle() {
        // Advances the looper 50 ms, then sleeps 10 ms in real time so background threads can run.
        // An interrupt turns into a test failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Plays a LAN game inside one Robolectric app. Launching CardGameActivity brings up the TCP host
 * singleton, and the tests reach it through the right-hand menu's Join host dialog on the loopback
 * address, then join seat 2, start, throw, draw, redeal, rename and kick out. Each step is a UI
 * action followed by waitUntil, which runs the main looper and sleeps in turns so the host, client
 * and engine threads can answer. State is shared through TCPIPPhomServerController, a GameClient
 * replaced before each test, and GameOption's static fields. Helpers read the host's hands as
 * sorted sets of card ids and compare them with the face-up CardViews on the online table.
 */
package com.galrolix.cardgame.ui.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.app.CardGameActivity;
import com.galrolix.cardgame.app.MenuManager;
import com.galrolix.cardgame.backend.client.GameClient;
import com.galrolix.cardgame.backend.client.GameClientListener;
import com.galrolix.cardgame.backend.server.TCPIPPhomServerController;
import com.galrolix.cardgame.ui.host.CreateHostDialog;
import com.galrolix.cardgame.ui.phom.CardView;
import com.galrolix.cardgame.ui.phom.GameOption;
import com.galrolix.cardgame.ui.phom.OnlinePhomModule;
import com.galrolix.cardgame.util.PrefHelper;

import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A LAN game inside one app: the host that the app starts on launch, and its own client joining
 * it on 127.0.0.1 through the Battle menu's dialogs. The player sits at seat 2.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LanGameTest {
    /**
     * Kept so closeApp can pause, stop and destroy the same activity.
     */
    private ActivityController<CardGameActivity> app;
    private CardGameActivity activity;
    /**
     * The same singleton that the launched app runs as its host, so the tests can read seats and
     * hands straight from it.
     */
    private final TCPIPPhomServerController host = TCPIPPhomServerController.getInstance();

    @Before
    public void startApp() throws Exception {
        // The client is a process-wide singleton; each test starts with a fresh one.
        Constructor<GameClient> client = GameClient.class.getDeclaredConstructor();
        // setAccessible permits calling the declared no-argument constructor whatever its
        // visibility, and the new object is written straight into the static instance field.
        client.setAccessible(true);
        GameClient.instance = client.newInstance();
        // setup() takes the activity through create, start and resume, which is what brings up the
        // host.
        app = Robolectric.buildActivity(CardGameActivity.class).setup();
        activity = app.get();
        // port() reads SERVER_GAME_PORT from preferences, and no dialog tries to connect until
        // that value is positive.
        waitUntil(() -> port() > 0);
    }

    @After
    public void closeApp() {
        // The client is stopped before the activity goes. The shown dialogs are copied first, so
        // the shadow's list is not walked while they are dismissed.
        GameClient.getInstance().stop();
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) dialog.dismiss();
        app.pause().stop().destroy();
    }

    @Test
    public void joinHostRejectsAnEmptyAddressOrABadPort() {
        Dialog join = openJoinHost();
        EditText ip = join.findViewById(R.id.editTextHostIP), port = join.findViewById(R.id.editTextHostPort);
        // An address that is only a space is rejected like an empty one, with the IP hint set as
        // the field's error.
        ip.setText(" ");
        port.setText("4000");
        join.findViewById(R.id.btnOk).performClick();
        assertEquals(str(R.string.enter_host_ip_hint), String.valueOf(ip.getError()));
        ip.setText("127.0.0.1");
        port.setText("");
        join.findViewById(R.id.btnOk).performClick();
        assertEquals(str(R.string.enter_port_hint), String.valueOf(port.getError()));
        // Clears the earlier error, so the next assertion proves that the oversized port set it
        // again.
        port.setError(null);
        // This value is far above any port number, and even above the int range; it gets the same
        // hint as an empty port.
        port.setText("99999999999");
        join.findViewById(R.id.btnOk).performClick();
        assertEquals(str(R.string.enter_port_hint), String.valueOf(port.getError()));
        // After three rejected presses the dialog is still open and no host IP has been saved to
        // preferences.
        assertTrue(join.isShowing());
        assertNull(PrefHelper.getStringPrefKey(activity, PrefHelper.KEYS.host_ip));
    }

    @Test
    public void myHostButtonFillsInThisDevicesHost() {
        Dialog join = openJoinHost();
        join.findViewById(R.id.getMyHostInfoButton).performClick();
        // When the host reports no address, the field is expected to be empty, so null is compared
        // as "".
        String myIp = host.getServerAddressIP();
        assertEquals(myIp == null ? "" : myIp, text(join.findViewById(R.id.editTextHostIP)));
        // The port field must show the same port that the host stored in preferences.
        assertEquals(String.valueOf(port()), text(join.findViewById(R.id.editTextHostPort)));
    }

    @Test
    public void aFailedConnectionIsReported() throws Exception {
        int closedPort;
        // Binding port 0 on loopback yields a free port, and try-with-resources closes it again,
        // so the port has no listener from this test.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        Dialog join = openJoinHost();
        ((EditText) join.findViewById(R.id.editTextHostIP)).setText("127.0.0.1");
        ((EditText) join.findViewById(R.id.editTextHostPort)).setText(String.valueOf(closedPort));
        join.findViewById(R.id.btnOk).performClick();
        // The refusal is reported from the client's thread as a toast, so the looper has to run
        // until it shows.
        waitUntil(() -> str(R.string.error_not_connected).equals(ShadowToast.getTextOfLatestToast()));
        // The join dialog stays open after the failure, and the client records no connection.
        assertTrue(join.isShowing());
        assertFalse(GameClient.getInstance().wasConnected());

        // Closed after the failure, the dialog hears nothing of a later connection.
        join.findViewById(R.id.btnCancel).performClick();
        // connect() opens its own seat list. Exactly one HostInfoDialog showing proves that the
        // cancelled dialog opened none when this connection succeeded.
        connect();
        idle();
        int seatLists = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog instanceof HostInfoDialog && dialog.isShowing()) seatLists++;
        assertEquals(1, seatLists);
    }

    @Test
    public void connectedClientListsTheHostsSeats() {
        ListView seats = connect().findViewById(R.id.listView);
        assertEquals(str(R.string.connected_to_host), ShadowToast.getTextOfLatestToast());
        // One row for each of the host's four seats.
        assertEquals(4, seats.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            // A null convertView makes the adapter build a fresh row, which is read without a
            // layout pass. Each row shows the host's display name and a join button.
            View row = seats.getAdapter().getView(i, null, seats);
            assertEquals(host.getPlayer(i).getDisplayName(), text(row.findViewById(R.id.textView1)));
            assertEquals(str(R.string.join_this), text(row.findViewById(R.id.button1)));
        }
    }

    @Test
    public void joiningASeatOpensTheOnlineTable() {
        joinSeat2();
        // Joining marks seat 2 on the host as joined and human, and the static GameOption.myID
        // records seat 2 on the client side.
        assertTrue(host.getPlayer(2).wasJoined() && host.getPlayer(2).isHuman());
        assertEquals(2, GameOption.myID);
        assertEquals(str(R.string.joined_math_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startWithNobodyJoinedWarns() {
        connect();
        // The client is connected, but no seat is joined, so Start only warns.
        openMyHost().findViewById(R.id.btnStart).performClick();
        assertEquals(str(R.string.no_player_joined_warning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hostStartDealsToTheJoinedPlayer() {
        View table = startWithSeat2();
        // The table shows face up exactly the ids the host dealt to seat 2, compared as sorted
        // sets.
        assertEquals(faceUp(table), hand(2));
    }

    @Test
    public void throwAndDrawReachTheHostAndTheComputerSeatsAnswer() throws Exception {
        View table = startWithSeat2();
        CardView card = myCards(table).get(0);
        // The press lands 2 px and 5 px inside the leftmost card so the hit test picks it, and the
        // card is dragged to seat 2's point from POINT_X and POINT_Y.
        touch(table, MotionEvent.ACTION_DOWN, card.getLeft() + 2, card.getTop() + 5);
        touch(table, MotionEvent.ACTION_MOVE, GameOption.POINT_X[2], GameOption.POINT_Y[2]);
        idle(); // lays the dragged card out where it was moved
        touch(table, MotionEvent.ACTION_UP, GameOption.POINT_X[2], GameOption.POINT_Y[2]);
        // Ten dealt minus the thrown card leaves nine, and the host records that card as the
        // seat's only original throw.
        waitUntil(() -> hand(2).size() == 9 && !hand(2).contains(card.getCardID()));
        assertEquals(List.of(card.getCardID()), host.getPlayer(2).getOriginalThrow());

        // Seats 3, 0 and 1 each draw or take, then throw, and the turn comes back to the player.
        waitUntil(() -> host.getCurrentPlayer().getPosition() == 2 && GameOption.currentPlayingID == 2
                && host.getPlayer(3).getOriginalThrow().size() == 1 && host.getPlayer(0).getOriginalThrow().size() == 1
                && host.getPlayer(1).getOriginalThrow().size() == 1);

        // The deck's top card is the last of the host's center cards.
        String[] deck = new JSONObject(host.getCardInfos()).getString("center_cards").split(",");
        // center_cards is a comma-separated list of ids, and the last one is taken as the deck's
        // top card.
        int drawn = Integer.parseInt(deck[deck.length - 1]);
        CardView top = null;
        for (CardView c : cards(table)) if (c.getCardID() == drawn) top = c;
        // The drop target is the player's leftmost card, read again after the other seats' turns.
        CardView first = myCards(table).get(0);
        // Down and up in one go: an update from the host resets a drag that is under way.
        touch(table, MotionEvent.ACTION_DOWN, top.getLeft() + 10, top.getTop() + 10);
        touch(table, MotionEvent.ACTION_UP, first.getLeft() + 2, first.getTop() + 5);
        // Drawing brings the hand back to ten, including the drawn id, and every card in it must
        // be face up on the table.
        waitUntil(() -> hand(2).size() == 10 && hand(2).contains(drawn) && faceUp(table).containsAll(hand(2)));
    }

    @Test
    public void dealAgainFromThePlayerReachesTheHost() {
        View table = startWithSeat2();
        // hand() builds a new set on each call, so this is a snapshot of the first deal and not a
        // live view.
        TreeSet<Integer> firstDeal = hand(2);
        menu(R.string.menu_item_play_again);
        // Waits until the host has dealt seat 2 a different hand and the table shows that new hand
        // face up.
        waitUntil(() -> !hand(2).equals(firstDeal) && faceUp(table).equals(hand(2)));
    }

    @Test
    public void aNewNameReachesTheHost() {
        joinSeat2();
        // The item's id is the ordinal of MID_CHANGE_USER, and it is passed straight to
        // onOptionsItemSelected without opening a menu.
        RoboMenuItem changeUser = new RoboMenuItem(MenuManager.MENU_ID_TYPE.MID_CHANGE_USER.ordinal());
        changeUser.setTitle("Change user");
        activity.onOptionsItemSelected(changeUser);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtUserName)).setText("Lan Player");
        dialog.findViewById(R.id.btnOk).performClick();
        // The new name has to travel to the host, so the test polls the host's seat-2 player name.
        waitUntil(() -> "Lan Player".equals(host.getPlayer(2).getPlayerName()));
    }

    @Test
    public void kickOutReachesThePlayer() {
        joinSeat2();
        ListView seats = openMyHost().findViewById(R.id.listView);
        // Pressing row 2's button in the host's own seat list kicks that seat. The host then marks
        // it not joined, and the client shows the kick-out toast and drops its connection.
        seats.getAdapter().getView(2, null, seats).findViewById(R.id.button1).performClick();
        waitUntil(() -> str(R.string.you_have_just_kicked_out).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(host.getPlayer(2).wasJoined());
        waitUntil(() -> !GameClient.getInstance().wasConnected());
    }

    private Dialog openJoinHost() {
        menu(R.string.menu_item_join_host);
        // The menu click opens the dialog, and the type check fails early if another dialog came
        // up instead.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConnectHostDialog);
        return ShadowDialog.getLatestDialog();
    }

    private Dialog openMyHost() {
        menu(R.string.menu_item_my_host);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CreateHostDialog);
        return ShadowDialog.getLatestDialog();
    }

    /** Join host with this device's host, the address replaced by 127.0.0.1; returns the seat list. */
    private Dialog connect() {
        Dialog join = openJoinHost();
        // My host fills in both fields from this device's host; only the address is then replaced
        // by loopback, so the host's real port is kept.
        join.findViewById(R.id.getMyHostInfoButton).performClick();
        ((EditText) join.findViewById(R.id.editTextHostIP)).setText("127.0.0.1");
        join.findViewById(R.id.btnOk).performClick();
        // The seat list arrives from the host after connecting, so this waits for both the dialog
        // and all four rows.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof HostInfoDialog
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).getAdapter().getCount() == 4);
        return ShadowDialog.getLatestDialog();
    }

    /** Joins seat 2 and returns the online table's view. */
    private View joinSeat2() {
        ListView seats = connect().findViewById(R.id.listView);
        seats.getAdapter().getView(2, null, seats).findViewById(R.id.button1).performClick();
        // After the join, the module container swaps in OnlinePhomModule; the table is its child
        // that implements GameClientListener.
        waitUntil(() -> module() instanceof OnlinePhomModule);
        for (int i = 0; i < module().getChildCount(); i++) {
            if (module().getChildAt(i) instanceof GameClientListener) return module().getChildAt(i);
        }
        throw new AssertionError("no table");
    }

    /** Joins seat 2, presses the host's Start and waits for the dealt hand on the table. */
    private View startWithSeat2() {
        View table = joinSeat2();
        // Start is pressed in the host's dialog, and the deal counts as arrived once ten cards on
        // the table are face up.
        openMyHost().findViewById(R.id.btnStart).performClick();
        waitUntil(() -> faceUp(table).size() == 10);
        return table;
    }

    private ViewGroup module() {
        // The active module is the first child of ModuleContainer.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.ModuleContainer)).getChildAt(0);
    }

    private void menu(int title) {
        activity.findViewById(R.id.buttonRightMenu).performClick();
        // Opens the right-hand drawer and clicks the view whose text equals the title. Idling then
        // lets the dialog or module that the click produces appear.
        find(activity.findViewById(R.id.nav_view_right), str(title)).performClick();
        idle();
    }

    /**
     * Depth-first: the view itself is checked first, then each child in order. It returns the
     * first TextView with matching text, or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(text(view))) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private String str(int id) {
        return activity.getString(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private int port() {
        return PrefHelper.getIntPrefKey(activity, PrefHelper.KEYS.SERVER_GAME_PORT);
    }

    private TreeSet<Integer> hand(int seat) {
        TreeSet<Integer> ids = new TreeSet<>();
        // The host's list is copied before iterating because the host's threads update it while
        // the test reads, and a TreeSet makes comparisons ignore order.
        for (CardView card : new ArrayList<>(host.getPlayer(seat).getCards())) ids.add(card.getCardID());
        return ids;
    }

    private static List<CardView> cards(View table) {
        List<CardView> cards = new ArrayList<>();
        // Only direct children of the table that are CardViews count; nested views are not
        // searched.
        for (int i = 0; i < ((ViewGroup) table).getChildCount(); i++) {
            View child = ((ViewGroup) table).getChildAt(i);
            if (child instanceof CardView) cards.add((CardView) child);
        }
        return cards;
    }

    private static TreeSet<Integer> faceUp(View table) {
        TreeSet<Integer> ids = new TreeSet<>();
        // A card is face up when the shadow shows that its drawable was not created from the
        // card_back resource.
        for (CardView c : cards(table)) if (shadowOf(c.getDrawable()).getCreatedFromResId() != R.drawable.card_back) ids.add(c.getCardID());
        return ids;
    }

    /** The player's hand on the table, left to right. */
    private List<CardView> myCards(View table) {
        List<CardView> mine = new ArrayList<>();
        // Cards are chosen by the host's record of seat 2's hand and ordered by left edge, so
        // index 0 is the leftmost on screen.
        for (CardView card : cards(table)) if (hand(2).contains(card.getCardID())) mine.add(card);
        mine.sort((a, b) -> a.getLeft() - b.getLeft());
        return mine;
    }

    private static void touch(View view, int action, float x, float y) {
        // downTime 0 and meta state 0 are used with the current uptime. The event goes back to the
        // pool after dispatch.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle() {
        // Advances the main looper's clock by 20 ms, running every task due by then, delayed ones
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Work on the host, client and engine threads is waited for while the main looper runs. */
    private static void waitUntil(BooleanSupplier condition) {
        // 15 seconds of real time. Each pass runs 20 ms of looper time, then sleeps 20 ms so the
        // host, client and engine threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

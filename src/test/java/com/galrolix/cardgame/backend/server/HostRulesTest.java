/*
 * Robolectric tests of the LAN host's line protocol. startApp launches CardGameActivity and waits
 * for the SERVER_GAME_PORT preference. Each test then opens Peer sockets to the loopback address
 * on that port and exchanges JSON lines such as join, get_host_info and deal_again. Each Peer adds
 * itself to peers, so closeApp closes every socket and then ends the activity. ask skips other
 * lines from the host until the reply with the wanted command arrives.
 */
package com.galrolix.cardgame.backend.server;

import static org.junit.Assert.*;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.app.CardGameActivity;
import com.galrolix.cardgame.util.PrefHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host that the app starts drives these rules; peers are plain sockets on 127.0.0.1 writing
 * the protocol's lines.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class HostRulesTest {
    /**
     * Joins that send this client version are accepted, while one that sends v2.0 is refused with
     * the version message.
     */
    private static final String VERSION = "h-phom-engine-v2.1";
    private ActivityController<CardGameActivity> app;
    private final List<Peer> peers = new ArrayList<>();
    /**
     * Set by startApp and read by Peer's socket field, so peers can only be made after startApp
     * has run.
     */
    private int port;

    @Before
    public void startApp() throws Exception {
        app = Robolectric.buildActivity(CardGameActivity.class).setup();
        long end = System.currentTimeMillis() + 10000;
        // Polls the preference every 20 ms, idling the looper in between, and fails after ten
        // seconds.
        while ((port = PrefHelper.getIntPrefKey(app.get(), PrefHelper.KEYS.SERVER_GAME_PORT)) <= 0) {
            assertTrue("host did not start", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @After
    public void closeApp() throws Exception {
        for (Peer peer : peers) peer.socket.close();
        app.pause().stop().destroy();
    }

    @Test
    public void joinIsRefusedWithItsMessage() throws Exception {
        Peer a = new Peer(), b = new Peer();
        // Seats run from 0 to 3, so 4 and -1 are out of range; the older version is refused, and
        // seat 0 then accepts a.
        a.assertJoin(4, VERSION, "error", R.string.an_not_join_into_this_position_out_of_index);
        a.assertJoin(-1, VERSION, "error", R.string.an_not_join_into_this_position_out_of_index);
        a.assertJoin(0, "h-phom-engine-v2.0", "error", R.string.can_not_join_into_this_host_your_version_is_not_allowed);
        a.assertJoin(0, VERSION, "success", R.string.joined_math_success);
        b.assertJoin(0, VERSION, "error", R.string.can_not_join_into_this_position_not_available);
        b.assertJoin(1, VERSION, "error", R.string.can_not_join_into_this_position_you_joined_into_another_position);

        TCPIPPhomServerController host = TCPIPPhomServerController.getInstance();
        assertTrue(host.getPlayer(0).wasJoined() && host.getPlayer(0).isHuman());
        assertEquals("127.0.0.1", host.getPlayer(0).getClientIP());
        assertFalse(host.getPlayer(1).wasJoined() || host.getPlayer(1).isHuman());
    }

    @Test
    public void aLineTheHostCannotUseIsIgnored() throws Exception {
        Peer a = new Peer();
        // Plain text, a cut-off JSON line, a JSON line without a command and a rename before
        // joining all go unanswered, yet the same connection still gets host info and joins seat 1
        // afterwards.
        a.out.println("hello host");
        a.out.println("{\"command\":");
        a.out.println("{\"position\":1}");
        // A new name before taking a seat: there is no seat to rename.
        a.out.println("{\"command\":\"update_player_info\",\"player\":{\"name\":\"Early\"}}");
        JSONObject info = a.ask("{\"command\":\"get_host_info\"}", "players_info");
        assertEquals(4, info.getJSONArray("players").length());
        assertEquals("available", info.getJSONArray("players").getJSONObject(1).getString("status"));
        a.assertJoin(1, VERSION, "success", R.string.joined_math_success);
    }

    @Test
    public void dealAgainIsDealtWhileAnotherDeviceIsOnlyConnected() throws Exception {
        Peer seated = new Peer(), watching = new Peer();
        seated.assertJoin(0, VERSION, "success", R.string.joined_math_success);
        watching.ask("{\"command\":\"get_host_info\"}", "players_info");
        // The deal reaches the seated peer while the other device is only connected; cards are
        // comma separated, 9 for seat 0 and 10 for seat 2.
        JSONObject deal = seated.ask("{\"command\":\"deal_again\"}", "res_get_cards_info");
        assertEquals(9, deal.getJSONArray("players").getJSONObject(0).getString("cards").split(",").length);
        assertEquals(10, deal.getJSONArray("players").getJSONObject(2).getString("cards").split(",").length);
    }

    @Test
    public void aPeerThatClosesItsConnectionIsClosedByTheHost() throws Exception {
        Peer a = new Peer();
        // Shutting down output sends end of stream; readLine returning null shows the host closed
        // its side, and the socket timeout fails the test if it never does.
        a.socket.shutdownOutput();
        assertNull(a.in.readLine());
    }

    /**
     * Connects in its field initialisers, which run before the constructor body, so the timeout is
     * set and the peer joins the cleanup list only after the connection is made.
     */
    private class Peer {
        final Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
        final PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
        final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

        Peer() throws Exception {
            // Bounds each readLine at ten seconds, so a silent host fails the test instead of
            // blocking it.
            socket.setSoTimeout(10000);
            peers.add(this);
        }

        /** Sends a line and reads the host's lines until the one with that command. */
        JSONObject ask(String line, String command) throws Exception {
            // The writer flushes on println; each line read must be a JSON object with a command
            // key, or parsing throws.
            out.println(line);
            while (true) {
                JSONObject reply = new JSONObject(in.readLine());
                if (command.equals(reply.getString("command"))) return reply;
            }
        }

        void assertJoin(int position, String version, String status, int message) throws Exception {
            // Builds the join request with the keys the host reads, then checks the status, the
            // message against the app's string resource, and the echoed position.
            JSONObject join = new JSONObject().put("command", "join").put("position", position)
                    .put("player_name", "Peer").put("client_verion", version);
            JSONObject reply = ask(join.toString(), "res_join");
            assertEquals(status, reply.getString("status"));
            assertEquals(app.get().getString(message), reply.getString("message"));
            assertEquals(position, reply.getInt("position"));
        }
    }
}

/*
 * Launches the activity so the app's TCP host singleton starts, connects GameClient to it on the
 * loopback address, and then sends a get_host_info command typed into SendMessageDialog. OK is
 * pressed repeatedly until a host-info answer reaches the registered listener. The first answer
 * must list four seats, the first named with the cow string. Both waits run the main looper and
 * sleep in turns under one shared ten-second deadline.
 */
package com.galrolix.cardgame.ui.client;

import android.widget.EditText;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.app.CardGameActivity;
import com.galrolix.cardgame.backend.client.GameClient;
import com.galrolix.cardgame.backend.client.GameClientListener;
import com.galrolix.cardgame.backend.client.model.OnlinePlayer;
import com.galrolix.cardgame.backend.server.TCPIPPhomServerController;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The send-message dialog sends its line to the app's own TCP host. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SendMessageDialogTest {
    @Test
    public void sendMessageDialogSendsItsLineToTheHost() throws Exception {
        ActivityController<CardGameActivity> controller = Robolectric.buildActivity(CardGameActivity.class).setup();
        TCPIPPhomServerController host = TCPIPPhomServerController.getInstance();
        GameClient client = GameClient.getInstance();
        // The listener may be called off the test's thread, so answers go into a copy-on-write
        // list that the polling loop can read safely.
        List<ArrayList<OnlinePlayer>> answers = new CopyOnWriteArrayList<>();
        GameClientListener listener = new GameClientListener() {
            public void onConnectedWithServerSuccess(GameClient gameClient) {}
            public void onConnectedWithServerError(String errorMessage) {}
            public void onUpdatedHostInfo(GameClient gameClient, ArrayList<OnlinePlayer> players) { answers.add(players); }
            public void onJoined(GameClient gameClient, String status, String message, int position) {}
            public void onUpdatedCardsInfo(GameClient gameClient, JSONObject information) {}
            public void onKickout(GameClient gameClient, JSONObject msg) {}
        };
        try {
            // A single deadline covers both the wait for the host's port and the wait for an
            // answer.
            long deadline = System.currentTimeMillis() + 10_000;
            while (host.getPort() <= 0 && System.currentTimeMillis() < deadline) waitABit();
            assertTrue("host did not report a port", host.getPort() > 0);
            client.registerGameClientListener(listener);
            // Connects to the port the host itself reports.
            client.setServerInfo("127.0.0.1", host.getPort());
            client.start();

            SendMessageDialog dialog = new SendMessageDialog(controller.get(), client);
            dialog.show();
            ShadowLooper.idleMainLooper();
            ((EditText) dialog.findViewById(R.id.editTextMessage)).setText("{\"command\":\"get_host_info\"}");
            // OK again after a second: a line typed before the session exists is dropped.
            long lastClick = 0;
            while (answers.isEmpty() && System.currentTimeMillis() < deadline) {
                // OK is pressed only once the client reports a connection, and then at most once
                // every 1000 ms.
                if (client.wasConnected() && System.currentTimeMillis() - lastClick > 1000) {
                    dialog.findViewById(R.id.btnOk).performClick();
                    lastClick = System.currentTimeMillis();
                }
                waitABit();
            }
            assertFalse("the host did not answer the line", answers.isEmpty());
            assertEquals(4, answers.get(0).size());
            // Seat 0's player name must equal the cow string.
            assertEquals(controller.get().getString(R.string.cow), answers.get(0).get(0).getPlayerName());
        } finally {
            // Cleanup runs even on failure: the listener is removed, the client is stopped and the
            // activity is destroyed.
            client.unregisterGameClientListener(listener);
            client.stop();
            controller.pause().stop().destroy();
        }
    }

    private static void waitABit() throws InterruptedException {
        // Runs posted main-looper work, then sleeps 10 ms so the network threads get time.
        ShadowLooper.idleMainLooper();
        Thread.sleep(10);
    }
}

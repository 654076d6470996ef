/*
 * One Robolectric test that builds the offline table through Table and checks the first deal, the
 * LAN host the app starts, and how the ad banner follows connectivity. The host's port is read
 * from the SERVER_GAME_PORT preference once it turns positive. A plain socket connected to that
 * port must then show up as exactly one client session. Every wait shares one ten-second deadline
 * and calls table.step(0) between checks.
 */
package com.galrolix.cardgame.app;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.backend.server.TCPIPPhomServerController;
import com.galrolix.cardgame.ui.phom.Table;
import com.galrolix.cardgame.util.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start of the app: the offline table, the LAN host and the banner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartOfflineTableTest {

    @Test
    public void startDealsTheTableHostsTheLanGameAndShowsTheBannerOnlyOnline() throws Exception {
        Table table = new Table();
        CardGameActivity activity = table.controller.get();

        List<String> names = new ArrayList<>();
        collectTexts(table.desk, R.id.textViewName, names);
        // Seat 2 is the human, named You; the other three seats carry the names listed here.
        assertEquals(List.of("1. Cow", "2. Dog", "3. You", "4. Pig"), names);
        // Seat 2 holds 10 cards and the others 9: 10 + 3 × 9 = 37 are dealt, and 37 + 15 left in
        // the deck makes 52.
        for (int s = 0; s < 4; s++) {
            assertEquals(s == 2 ? 10 : 9, table.seat(s).getCards().size());
        }
        assertTrue(table.seat(2).isHuman());
        assertEquals(15, table.deck().size());
        assertEquals("15", ((TextView) table.desk.findViewById(R.id.textValue)).getText().toString());
        assertEquals(activity.getString(R.string.please_throw_your_card_to_the_right),
                ((TextView) table.desk.findViewById(R.id.messageTextView)).getText().toString());

        long end = System.currentTimeMillis() + 10_000;
        // The port preference stays at zero or below until the host starts; the loop stops at the
        // deadline, and the next assertion then fails.
        while (PrefHelper.getIntPrefKey(activity, PrefHelper.KEYS.SERVER_GAME_PORT) <= 0 && System.currentTimeMillis() < end) {
            table.step(0);
        }
        int port = PrefHelper.getIntPrefKey(activity, PrefHelper.KEYS.SERVER_GAME_PORT);
        assertEquals(TCPIPPhomServerController.getInstance().getPort(), port);
        try (Socket socket = new Socket()) {
            // Connects with a 2000 ms timeout and keeps the socket open while waiting, so the
            // session is counted while the connection lives; try-with-resources closes it
            // afterwards.
            socket.connect(new InetSocketAddress("127.0.0.1", port), 2000);
            while (TCPIPPhomServerController.getInstance().getClientSessions().isEmpty() && System.currentTimeMillis() < end) {
                table.step(0);
            }
            assertEquals(1, TCPIPPhomServerController.getInstance().getClientSessions().size());
        }

        View banner = activity.findViewById(R.id.adView);
        // The banner shows while online, hides after a disconnected broadcast and shows again once
        // connected.
        assertEquals(View.VISIBLE, banner.getVisibility());
        setOnline(table, false);
        assertEquals(View.GONE, banner.getVisibility());
        setOnline(table, true);
        assertEquals(View.VISIBLE, banner.getVisibility());

        table.close();
    }

    private static void setOnline(Table table, boolean online) {
        CardGameActivity activity = table.controller.get();
        // Builds a Wi-Fi network info in the connected or disconnected state, makes it the active
        // one and broadcasts CONNECTIVITY_ACTION, then steps the table once before the caller
        // checks the banner.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        table.step(0);
    }

    private static void collectTexts(View view, int id, List<String> texts) {
        // Any view with the wanted id is cast to TextView, so the id must belong only to text
        // views.
        if (view.getId() == id) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }
}

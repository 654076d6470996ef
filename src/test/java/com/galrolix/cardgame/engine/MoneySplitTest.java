package com.galrolix.cardgame.engine;

import static org.junit.Assert.assertEquals;

import com.galrolix.cardgame.engine.googleplay.GooglePlayPhomController;
import com.galrolix.cardgame.ui.phom.GameOption;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The money split of a round, as the controller that runs host and match games settles it. */
@RunWith(RobolectricTestRunner.class)
public class MoneySplitTest {

    /** Lays out the table through the controller's cards info, lets seat 1 throw 51 and returns the settled round. */
    private JSONObject seatOneThrows51(String centerCards, String seatOneCards) throws Exception {
        GooglePlayPhomController controller = GooglePlayPhomController.getInstance();
        controller.init(RuntimeEnvironment.getApplication(), 4);
        String[] hands = {"1,5,9,14", seatOneCards + ",51", "2,7", "10,26,30,34"};
        StringBuilder json = new StringBuilder("{current_playing_id:1,center_cards:'" + centerCards + "',players:[");
        for (int i = 0; i < 4; i++) json.append(i > 0 ? "," : "").append("{position:" + i + ",name:'p" + i + "',cards:'" + hands[i] + "'}");
        controller.setCardsInfo(json.append("]}").toString());
        controller.throwCard(51, 1);
        long end = System.currentTimeMillis() + 10_000;
        JSONObject info = new JSONObject(controller.getCardInfos());
        while (!info.has("rank_list") && System.currentTimeMillis() < end) {
            Thread.sleep(2);
            ShadowLooper.idleMainLooper();
            info = new JSONObject(controller.getCardInfos());
        }
        return info;
    }

    @Test
    public void moneySplitOfAWinAndOfAFinishedDeck() throws Exception {
        // Seat 1 throws its last loose card and wins: each of the three others pays WIN.
        // Leftovers: seat 3 keeps 10 (3 points), seat 0 keeps 14 (4), seat 2 has no group.
        JSONObject won = seatOneThrows51("50,49", "0,4,8,20,21,22,40,41,42");
        int win = GameOption.WIN;
        assertEquals(true, won.getBoolean("game_finished_by_player_won"));
        assertEquals("1#3#0#2", won.getString("rank_list"));
        assertEquals(-win + ";" + 3 * win + ";" + -win + ";" + -win, won.getString("match_money"));

        // The deck is empty, so this throw ends the round: seat 1 keeps 20, 21 (12 points). By place the others pay
        // SECOND, THIRD, and the seat without a group pays EMPTY; the first takes it all.
        JSONObject finished = seatOneThrows51("", "0,4,8,20,21");
        assertEquals(true, finished.getBoolean("game_finished"));
        assertEquals("3#0#1#2", finished.getString("rank_list"));
        int first = GameOption.SECOND + GameOption.THIRD + GameOption.EMPTY;
        assertEquals(-GameOption.SECOND + ";" + -GameOption.THIRD + ";" + -GameOption.EMPTY + ";" + first,
                finished.getString("match_money"));
    }
}

/*
 * Plays offline rounds to their end through the Table helper and checks the settlement. It covers
 * money by place or by win, score order in the ranking, names in the game-over dialog, and the
 * fresh deal after Yes. The second test rigs hands so that a seat wins at once, first on a throw
 * and then on a draw.
 */
package com.galrolix.cardgame.ui.phom;

import android.app.Dialog;
import android.widget.TextView;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.backend.client.model.OfflinePlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The end of an offline round: settling, ranking, the game-over dialog and the next deal. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OfflineRoundEndTest {
    /**
     * Created in each test and closed in close() only if the test got as far as creating it.
     */
    private Table table;

    @After
    public void close() {
        if (table != null) table.close();
    }

    @Test
    public void roundPlayedToItsEndSettlesRanksAndYesDealsTheWinnersRound() {
        table = new Table();
        table.playToEnd();
        // Copied so the saved ranking keeps the ended round's order while the next round is dealt.
        int[] rank = table.rank().clone();
        boolean deckEmpty = table.deck().isEmpty();
        int[] byPlace = {0, GameOption.SECOND, GameOption.THIRD, GameOption.FOURTH};
        int sum = 0;
        for (int place = 0; place < 4; place++) {
            OfflinePlayer seat = table.seat(rank[place]);
            if (place > 0) {
                assertTrue(table.seat(rank[place - 1]).getScores() <= seat.getScores());
                // A non-empty deck means the round ended on a win, so every loser pays WIN.
                // Otherwise a seat with EMPTY_SCORES pays EMPTY and the rest pay by place. Place 0
                // is the winner and is skipped.
                int loss = !deckEmpty ? GameOption.WIN
                        : seat.getScores() == GameOption.EMPTY_SCORES ? GameOption.EMPTY : byPlace[place];
                assertEquals(-loss, seat.getMatchMoney());
            }
            // This is the first round, so each seat's total money equals what it won or lost in
            // this match.
            assertEquals(seat.getMatchMoney(), seat.getMoney());
            sum += seat.getMatchMoney();
        }
        // The round is zero-sum: the winner's gain equals the sum of the losses.
        assertEquals(0, sum);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GameOverFor4PlayersDialog);
        assertTrue(dialog.isShowing());
        int[] names = {R.id.textViewPlayer1, R.id.textViewPlayer2, R.id.textViewPlayer3, R.id.textViewPlayer4};
        for (int place = 0; place < 4; place++) {
            assertEquals(table.seat(rank[place]).getPlayerName(),
                    ((TextView) dialog.findViewById(names[place])).getText().toString());
        }

        dialog.findViewById(R.id.btnYes).performClick();
        // step(0) still advances one 50 ms frame, because Table.step uses at least FRAME, so the
        // new deal gets to run.
        table.step(0);
        assertFalse(dialog.isShowing());
        assertFalse(table.finished());
        assertEquals(rank[0], GameOption.currentPlayingID);
        // 52 - 10 - 3 × 9 = 15 cards left in the deck after the deal.
        assertEquals(15, table.deck().size());
        for (int s = 0; s < 4; s++) {
            assertEquals(s == rank[0] ? 10 : 9, table.seat(s).getCards().size());
            assertEquals(0, table.seat(s).getMatches().size());
        }
        // The new round goes round the table back to seat 2, the winner having thrown first.
        table.untilMyTurn();
        // If the winner is seat 2, the turn is already seat 2's and untilMyTurn returns before any
        // throw, so the count is 0.
        assertEquals(rank[0] == 2 ? 0 : 1, table.seat(rank[0]).getOriginalThrow().size());
    }

    @Test
    public void aWinEndsTheRoundAtOnceOnAThrowOrOnADraw() {
        table = new Table();
        // Seat 2 holds three sets and a king: throwing the king leaves nothing ungrouped.
        table.rig(2, 0, 1, 2, 4, 5, 6, 8, 9, 10, 51);
        table.throwCard(table.card(51));
        // Seat 2 wins on its own throw, so the deck is still full at 15.
        assertWon(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // Lets the Yes click deal the next round, which seat 2 starts as winner.
        table.step(0);
        assertEquals(2, GameOption.currentPlayingID);

        // Seat 3 holds the fives, the sixes and three fours; the deck's top card is the last four.
        table.rig(3, 12, 13, 14, 16, 17, 18, 20, 21, 22);
        // The deck's top card is the one seat 3 will draw.
        table.rigDeckTop(15);
        // Gives seat 2 the king again so it has a card to throw to seat 3.
        table.rig(2, 51);
        table.throwCard(table.card(51));
        table.untilMyTurn();
        assertWon(3);
        // Seat 3 won on a draw, so it holds its nine cards plus the drawn one.
        assertEquals(10, table.seat(3).getCards().size());
    }

    private void assertWon(int winner) {
        assertTrue(table.finished());
        assertEquals(winner, table.rank()[0]);
        // When seat 2 wins on a throw the deck keeps 15 cards (15 - 1 = 14). When another seat
        // wins by drawing, the deck drops to 14.
        assertEquals(14, table.deck().size() + (winner == 2 ? -1 : 0));
        for (int s = 0; s < 4; s++) {
            // An instant win takes WIN from each of the three other seats: +3 × WIN to the winner
            // and -WIN to each of the rest.
            assertEquals(s == winner ? 3 * GameOption.WIN : -GameOption.WIN, table.seat(s).getMatchMoney());
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

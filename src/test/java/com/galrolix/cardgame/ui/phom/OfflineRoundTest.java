package com.galrolix.cardgame.ui.phom;

import android.widget.TextView;

import com.galrolix.cardgame.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** An offline round, played through touches on the desk with the computer on three seats. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OfflineRoundTest {
    private Table table;

    @After
    public void close() {
        if (table != null) table.close();
    }

    @Test
    public void playerThrowsComputersPlayThenPlayerDrawsAndRearranges() {
        table = new Table();
        List<CardView> hand = table.seat(2).getCards();
        CardView thrown = hand.get(4);
        table.throwCard(thrown);
        assertEquals(9, hand.size());
        assertEquals(List.of(thrown), table.seat(2).getThrownCards());
        assertEquals(3, GameOption.currentPlayingID);

        table.untilMyTurn();
        int taken = 0;
        for (int s : new int[] {3, 0, 1}) {
            assertEquals("seat " + s + " threw once", 1, table.seat(s).getOriginalThrow().size());
            assertEquals(9, table.seat(s).getCards().size() + table.seat(s).getMatches().size());
            taken += table.seat(s).getMatches().size();
        }
        // Each computer seat either took the card before it or drew one from the deck.
        assertEquals(12, table.deck().size() - taken);
        assertFalse(table.mustThrow());

        int deck = table.deck().size();
        CardView top = table.deck().get(deck - 1);
        table.drawFromDeck();
        assertEquals(10, hand.size());
        assertTrue(hand.contains(top));
        assertEquals(deck - 1, table.deck().size());
        assertTrue(table.mustThrow());

        CardView last = hand.get(9);
        CardView first = hand.get(0);
        table.drag(last.getLeft() + 5, last.getTop() + 5, first.getX() - 5, first.getTop() + 5);
        assertSame(last, hand.get(0));
        assertSame(first, hand.get(1));
        assertEquals(10, hand.size());
        assertEquals(2, GameOption.currentPlayingID);
        assertTrue(table.mustThrow());
    }

    @Test
    public void playerTakesPreviousSeatsMatchingCard() {
        table = new Table();
        // Seat 2 holds three kings and the queen of the fourth king's suit; seat 1 holds that
        // king, its best card to throw, with nothing to keep it.
        table.rig(2, 48, 49, 50, 47);
        table.rig(1, 51);
        table.throwCard(table.seat(2).getCards().get(9));
        table.untilMyTurn();
        CardView king = table.card(51);
        List<CardView> pile = table.seat(1).getThrownCards();
        assertSame(king, pile.get(pile.size() - 1));
        assertEquals(table.module.getContext().getString(R.string.please_pick_up_a_match_card_on_the_left_or_a_center_card),
                ((TextView) table.desk.findViewById(R.id.messageTextView)).getText().toString());

        // Dropped away from the hand, the king goes back on seat 1's pile.
        CardView first = table.seat(2).getCards().get(0);
        table.drag(king.getLeft() + 5, king.getTop() + 5, first.getLeft() + 5, first.getTop() - 40);
        assertSame(king, pile.get(pile.size() - 1));
        assertFalse(table.mustThrow());

        table.drag(king.getLeft() + 5, king.getTop() + 5, first.getLeft() + 10, first.getTop() + 10);
        assertEquals(List.of(king), table.seat(2).getMatches());
        assertFalse(pile.contains(king));
        assertTrue(table.mustThrow());
        assertEquals(2, GameOption.currentPlayingID);
    }

    @Test
    public void touchesOffTargetOrOutOfTurnChangeNothing() {
        table = new Table();
        List<CardView> hand = table.seat(2).getCards();
        table.throwCard(hand.get(0));
        // The computer seats are on turn: seat 2's cards stay in the hand.
        CardView card = hand.get(0);
        table.throwCard(card);
        assertEquals(9, hand.size());
        assertTrue(hand.contains(card));

        table.untilMyTurn();
        int deck = table.deck().size();
        CardView top = table.deck().get(deck - 1);
        // A deck card dropped above the hand goes back to the deck.
        table.drag(top.getLeft() + 5, top.getTop() + 5, hand.get(0).getLeft() + 5, hand.get(0).getTop() - 40);
        assertEquals(deck, table.deck().size());
        assertSame(top, table.deck().get(deck - 1));
        assertEquals(9, hand.size());
        assertFalse(table.mustThrow());
        // Without drawing first, a hand card dropped on the status point is not thrown.
        card = hand.get(0);
        table.throwCard(card);
        assertEquals(9, hand.size());
        assertTrue(hand.contains(card));
        assertEquals(2, GameOption.currentPlayingID);
    }
}

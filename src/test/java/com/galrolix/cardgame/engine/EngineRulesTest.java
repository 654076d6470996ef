package com.galrolix.cardgame.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrolix.cardgame.backend.client.model.OfflinePlayer;
import com.galrolix.cardgame.ui.phom.CardManager;
import com.galrolix.cardgame.ui.phom.CardView;
import com.galrolix.cardgame.ui.phom.GameOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The offline engine's rules, driven through its public calls as OfflinePhomModule drives them. Card id = rank * 4 + suit. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {
    private final PhomEngine engine = PhomEngine.getInstance(PhomEngine.EngineType.OfflineEngine);
    private final CardManager cardManager = new CardManager(RuntimeEnvironment.getApplication());
    private final OfflinePlayer[] players = new OfflinePlayer[4];
    private final List<CardView> centerCards = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        cardManager.initializeCards();
        for (int i = 0; i < 4; i++) players[i] = new OfflinePlayer(i);
        centerCards.add(cardManager.getCard(50));
        engine.setCenterCards(centerCards);
        engine.setEngineCallback(new PhomEngine.ICardDummyEngine() {
            public void onSelectSuit(int playerID, int suitID) { events.add("throw " + playerID + " " + suitID); }
            public void onNotMatch(int playerID, int suitID) { events.add("no match " + playerID + " " + suitID); }
            public void onMatch(int playerID, int suitID, int score) { events.add("match " + playerID + " " + suitID + " " + score); }
            public void onWin(int playerID, int score) { events.add("win " + playerID); }
            public void onFinish(int score) { events.add("finish"); }
        });
    }

    private void hold(int seat, int... ids) {
        for (int id : ids) players[seat].getCards().add(cardManager.getCard(id));
    }

    private void taken(int seat, int... ids) {
        for (int id : ids) players[seat].getMatches().add(cardManager.getCard(id));
    }

    /** The engine thinks on its worker thread and answers through the main looper. */
    private String await() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(2);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, events.size());
        return events.remove(0);
    }

    /** A seat throws as the module does: the card leaves the hand first, then the engine is told. */
    private String throwCard(int seat, int id) throws InterruptedException {
        players[seat].getCards().remove(cardManager.getCard(id));
        engine.notifyHavingJustMovedSuit(seat, id);
        return await();
    }

    private boolean canTake(int seat, int card, int[] score) {
        engine.setPlayer(players);
        return engine.mayBeMatch(seat, card, score);
    }

    @Test
    public void computerThrowsTheCardTheNextSeatCannotTake() throws Exception {
        hold(0, 21, 26, 0, 4, 8, 40, 41, 42);
        for (int id : new int[] {20, 22, 23, 17, 25}) players[0].getOriginalThrow().add(id);
        engine.setPlayer(players);
        engine.selectSuit(0);
        // 21's rank is all thrown and 17 and 25 are gone: the next seat cannot take it, but could take 26
        // (it threw 26 while the full-rank check compared with 13).
        assertEquals("throw 0 21", await());
        assertEquals(6 + 7, players[0].getScores());
        assertEquals("[[0, 4, 8], [21], [26], [40, 41, 42]]", players[0].getGroupBestList().toString());

        // A hand whose every card is grouped has nothing to throw: the seat wins.
        for (OfflinePlayer p : players) p.getCards().clear();
        hold(1, 0, 4, 8, 12, 20, 21, 22, 40, 41, 42);
        engine.setPlayer(players);
        engine.selectSuit(1);
        assertEquals("win 1", await());
        assertEquals(0, players[1].getScores());

        // Every card could join a group, but not all at once (8 and 32 each fit a run and a set): no win, a
        // leftover card goes (it used to claim a win).
        players[1].getCards().clear();
        hold(1, 4, 8, 12, 9, 10, 28, 32, 36, 33, 34);
        engine.setPlayer(players);
        engine.selectSuit(1);
        assertEquals("throw 1 34", await());
        assertEquals(3 + 3 + 9 + 9, players[1].getScores());
    }

    @Test
    public void groupingOfSetsRunsAndTakenCards() {
        int[] score = new int[1];
        hold(1, 20, 21, 0, 4, 51, 47);
        // 22 completes a set of three; the leftover 0, 4, 51, 47 scores A + 2 + K + Q = 28.
        assertTrue(canTake(1, 22, score));
        assertEquals(28, score[0]);
        // A run: same suit, ranks in a row; 8 makes 0, 4, 8 and leaves 20, 21, 51, 47 = 6 + 6 + 13 + 12.
        assertTrue(canTake(1, 8, score));
        assertEquals(37, score[0]);
        // No run over a gap (0, 4 .. 12) or across suits (5 is suit 1); no set of two.
        assertFalse(canTake(1, 12, score));
        assertFalse(canTake(1, 5, score));
        assertFalse(canTake(1, 50, score));

        // A taken card must end in a group of three, at most one taken card in each group.
        players[1].getCards().clear();
        hold(1, 20, 21);
        taken(1, 22);
        assertFalse(canTake(1, 23, score));
        hold(1, 27, 31);
        assertTrue(canTake(1, 23, score));
        assertEquals(0, score[0]);
    }

    @Test
    public void thrownCardIsTakenByTheNextSeatOrEndsTheRound() throws Exception {
        hold(0, 22, 51, 30, 4, 6);
        hold(1, 20, 21, 47);
        hold(3, 5, 46);
        engine.setPlayer(players);
        // Seat 1 holds 20 and 21, so 22 from seat 0 makes its set; 47 is left: Q = 12.
        assertEquals("match 1 22 12", throwCard(0, 22));
        assertEquals("no match 1 51", throwCard(0, 51));
        // Seat 3's next seat is seat 0, which holds 4 and 6.
        assertEquals("match 0 5 8", throwCard(3, 5));

        // A throw that leaves every card in a group wins; the others are scored, a seat without a group as empty.
        for (OfflinePlayer p : players) p.getCards().clear();
        hold(2, 0, 4, 8, 20, 21, 22, 40, 41, 42, 49);
        hold(0, 1, 5, 9, 14);
        hold(3, 2, 7);
        engine.setPlayer(players);
        assertEquals("win 2", throwCard(2, 49));
        assertEquals(0, players[2].getScores());
        assertEquals(4, players[0].getScores());
        assertEquals(GameOption.EMPTY_SCORES, players[3].getScores());

        // With the deck empty the throw ends the round.
        centerCards.clear();
        hold(1, 50, 44);
        engine.setPlayer(players);
        assertEquals("finish", throwCard(1, 50));
    }
}

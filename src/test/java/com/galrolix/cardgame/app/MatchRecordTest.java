/*
 * Checks that ending an offline round writes exactly one HMatch row through DatabaseHelper's
 * global instance. The row must carry the round's money, seat, leaderboard fields and engine type.
 * Table sets up and drives the game, and rig gives seat 2 a fixed hand so that the win does not
 * depend on a random deal.
 */
package com.galrolix.cardgame.app;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.db.DatabaseHelper;
import com.galrolix.cardgame.db.model.HMatch;
import com.galrolix.cardgame.engine.PhomEngine;
import com.galrolix.cardgame.ui.phom.GameOption;
import com.galrolix.cardgame.ui.phom.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A finished offline round is kept on the device as a match record, waiting for upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MatchRecordTest {

    @Test
    public void finishedRoundIsKeptAsALocalMatchRecord() throws Exception {
        Table table = new Table();
        // The count must start at zero, so the single row read later is known to be this round's
        // record.
        assertEquals(0, DatabaseHelper.getGlobalInstance().getHMatchDao().countOf());
        // Seat 2 holds three sets and a king, and wins by throwing the king.
        table.rig(2, 0, 1, 2, 4, 5, 6, 8, 9, 10, 51);
        table.throwCard(table.card(51));
        table.step(0);
        assertTrue(table.finished());

        List<HMatch> matches = DatabaseHelper.getGlobalInstance().getHMatchDao().queryForAll();
        assertEquals(1, matches.size());
        HMatch match = matches.get(0);
        // The expected money is three WIN amounts read from GameOption at run time, so a changed
        // WIN option still matches.
        assertEquals(3 * GameOption.WIN, match.getMoney());
        assertEquals(2, match.getMyPosition());
        assertEquals(table.controller.get().getString(R.string.leaderboard_one_player), match.getLeaderboardStringType());
        assertEquals(1, match.getLeaderboardType());
        assertEquals(PhomEngine.EngineType.OfflineEngine.toString(), match.getGameType());
        // The record is expected to stay out of the total.
        assertFalse(match.isIncludeInTotal());
        table.close();
    }
}

/*
 * Robolectric tests for GameAdapter, the adapter AdapterFactory returns for DEFAULT_LAYOUT. They
 * cover creating, fetching, updating and deleting saved games, and the name filter of its
 * CursorAdapter. Row counts are taken relative to the count at the start rather than assuming an
 * empty table. count closes each cursor it reads, so callers pass fresh cursors inline.
 */
package com.galrolix.cardgame.db;

import android.database.Cursor;
import android.widget.CursorAdapter;

import com.galrolix.cardgame.ui.factory.AdapterFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The saved games table GAME and its view. */
@RunWith(RobolectricTestRunner.class)
public class SavedGamesTableTest {
    @Test
    public void savedGamesCreateUpdateDeleteAndFetch() {
        GameAdapter games = (GameAdapter) AdapterFactory.create(AdapterFactory.DEFAULT_LAYOUT, RuntimeEnvironment.getApplication());
        int before = count(games.fetchAll());
        // Arguments map to name, date, hours, minutes, seconds, the two player names, game mode,
        // game type, columns, rows, level and filled boxes, the order the assertions read back: 1,
        // 2, 42 is the time and 25 by 18 the grid.
        long id = games.create("Sunday", "2024-05-01", 1, 2, 42, "An", "Binh", 1, 2, 25, 18, 3, "0,1,2");
        // Date, player names and filled boxes may be null.
        long other = games.create("Monday", null, 0, 0, 0, null, null, 0, 0, 25, 18, 1, null);
        // Row ids are positive, and the later row gets the larger one.
        assertTrue(id > 0 && other > id);
        Cursor row = games.fetch(id);
        assertEquals(1, row.getCount());
        assertEquals("Sunday", text(row, GameAdapter.KEY_NAME));
        assertEquals("2024-05-01", text(row, GameAdapter.KEY_DATE));
        assertEquals("An|Binh|0,1,2", text(row, GameAdapter.KEY_PLAYERNAME1) + "|" + text(row, GameAdapter.KEY_PLAYERNAME2) + "|" + text(row, GameAdapter.KEY_FILLEDBOX));
        assertEquals(Arrays.asList(1, 2, 42, 1, 2, 25, 18, 3), ints(row, GameAdapter.KEY_HH, GameAdapter.KEY_MM, GameAdapter.KEY_SS,
                GameAdapter.KEY_GAMEMODE, GameAdapter.KEY_GAMETYPE, GameAdapter.KEY_COLNUMBER, GameAdapter.KEY_ROWNUMBER, GameAdapter.KEY_LEVEL));
        row.close();

        // update returns true when the id names an existing row.
        assertTrue(games.update(id, "Sunday 2", "2024-05-02", 0, 5, 9, "Chi", "Dung", 2, 1, 20, 15, 2, "3"));
        row = games.fetch(id);
        assertEquals("Sunday 2", text(row, GameAdapter.KEY_NAME));
        assertEquals("Chi", text(row, GameAdapter.KEY_PLAYERNAME1));
        assertEquals(Arrays.asList(0, 5, 9, 2, 1, 20, 15, 2), ints(row, GameAdapter.KEY_HH, GameAdapter.KEY_MM, GameAdapter.KEY_SS,
                GameAdapter.KEY_GAMEMODE, GameAdapter.KEY_GAMETYPE, GameAdapter.KEY_COLNUMBER, GameAdapter.KEY_ROWNUMBER, GameAdapter.KEY_LEVEL));
        row.close();
        assertEquals(before + 2, count(games.fetchAll()));

        // A second delete and an update of the deleted id both return false, and the other row is
        // left as it was.
        assertTrue(games.delete(id));
        assertEquals(0, count(games.fetch(id)));
        assertFalse(games.delete(id));
        assertFalse(games.update(id, "gone", null, 0, 0, 0, null, null, 0, 0, 0, 0, 0, null));
        assertEquals(before + 1, count(games.fetchAll()));
        row = games.fetch(other);
        assertEquals("Monday", text(row, GameAdapter.KEY_NAME));
        row.close();
    }

    @Test
    public void savedGamesNameFilterMatchesTheStartOfTheNameInAnyCase() {
        GameAdapter games = (GameAdapter) AdapterFactory.create(AdapterFactory.DEFAULT_LAYOUT, RuntimeEnvironment.getApplication());
        for (String name : new String[] {"zulu night", "Zebra", "Beta zulu", "ZULU day"}) {
            games.create(name, null, 0, 0, 0, null, null, 0, 0, 25, 18, 1, null);
        }
        CursorAdapter adapter = games.getGameNameCursorAdapter();
        // The constraint zU matches names starting with zu in any case; Zebra differs in its
        // second letter, and Beta zulu has zulu only later in the name.
        Cursor found = adapter.runQueryOnBackgroundThread("zU");
        List<String> names = new ArrayList<>();
        while (found.moveToNext()) names.add(adapter.convertToString(found).toString());
        found.close();
        assertEquals(Arrays.asList("ZULU day", "zulu night"), names);
        // A null constraint returns every row, as many as fetchAll.
        assertEquals(count(games.fetchAll()), count(adapter.runQueryOnBackgroundThread(null)));
        adapter.getCursor().close();
    }

    private static String text(Cursor row, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so a renamed
        // key makes the test fail at once.
        return row.getString(row.getColumnIndexOrThrow(column));
    }

    private static List<Integer> ints(Cursor row, String... columns) {
        List<Integer> values = new ArrayList<>();
        for (String column : columns) values.add(row.getInt(row.getColumnIndexOrThrow(column)));
        return values;
    }

    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}

/*
 * Lazily created singleton that holds four leaderboard entries, one for each player count from 1
 * to 4, together with the currently selected entry. initLeaderboardList fills the list from string
 * resources and selects the first entry. getLeaderBoardId maps a player count to the same resource
 * string that serves as that entry's id.
 */
package com.galrolix.cardgame.app;

import android.content.Context;

import com.galrolix.cardgame.R;

import java.util.ArrayList;

/**
 * to manage reference ID
 */
public class PhomLeaderBoards {
    private static final int ONE_PLAYER = 1;
    private static final int TWO_PLAYERS = 2;
    private static final int THREE_PLAYER = 3;
    private static final int FOUR_PLAYERS = 4;

    /**
     * Created on the first getInstance call.
     */
    private static PhomLeaderBoards sPhomLeaderBoards;
    /**
     * Returned directly by getLeaderBoards, so callers share and can change this list.
     */
    ArrayList<PhomLeaderboard> leaderBoard = new ArrayList<>();
    /**
     * Stays null until initLeaderboardList or setCurrentLeaderboard runs.
     */
    PhomLeaderboard currentLeaderboard;

    public static PhomLeaderBoards getInstance() {
        if (sPhomLeaderBoards == null) {
            sPhomLeaderBoards = new PhomLeaderBoards();
        }

        return sPhomLeaderBoards;
    }

    public ArrayList<PhomLeaderboard> getLeaderBoards() {
        return leaderBoard;
    }

    public void initLeaderboardList(Context context) {
        // Makes the call idempotent: the list is filled only while empty, and a later call keeps
        // the current selection.
        if (leaderBoard.size() > 0) {
            return;
        }

        // The constructor takes the id before the name, so the first string is the id and the
        // _text string is the display name; time, level and minScores stay null.
        leaderBoard.add(new PhomLeaderboard(context.getString(R.string.leaderboard_one_player), context.getString(R.string.leaderboard_one_player_text), null, null, null));
        leaderBoard.add(new PhomLeaderboard(context.getString(R.string.leaderboard_two_players), context.getString(R.string.leaderboard_two_players_text), null, null, null));
        leaderBoard.add(new PhomLeaderboard(context.getString(R.string.leaderboard_three_players), context.getString(R.string.leaderboard_three_players_text), null, null, null));
        leaderBoard.add(new PhomLeaderboard(context.getString(R.string.leaderboard_four_players), context.getString(R.string.leaderboard_four_players_text), null, null, null));

        // The one-player board is selected by default.
        currentLeaderboard = leaderBoard.get(0);

    }

    /**
     * Returns its argument; nothing checks that it belongs to the list.
     */
    public PhomLeaderboard setCurrentLeaderboard(PhomLeaderboard leaderBoard) {
        this.currentLeaderboard = leaderBoard;
        return leaderBoard;
    }

    public PhomLeaderboard getCurrentLeaderboard() {
        return currentLeaderboard;
    }

    /**
     * Counts outside 1..4 return null; for example, 5 gives null.
     */
    public String getLeaderBoardId(Context context, int numPlayer) {
        switch (numPlayer) {
            case ONE_PLAYER:
                return context.getString(R.string.leaderboard_one_player);
            case TWO_PLAYERS:
                return context.getString(R.string.leaderboard_two_players);
            case THREE_PLAYER:
                return context.getString(R.string.leaderboard_three_players);
            case FOUR_PLAYERS:
                return context.getString(R.string.leaderboard_four_players);
        }
        return null;
    }

}

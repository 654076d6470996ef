// Stand-in for Play Games' LeaderboardScore: one player's place on a leaderboard.
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import com.google.android.gms.games.Player;

public interface LeaderboardScore {
    /** 1 for the best score; equal scores share a rank. */
    long getRank();

    long getRawScore();

    Player getScoreHolder();

    String getScoreHolderDisplayName();

    /** Null when the player has no picture. */
    Uri getScoreHolderHiResImageUri();
}

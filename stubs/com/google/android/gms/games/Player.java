// Stand-in for Play Games' Player: a player as shown by games; here a signed-in account.
package com.google.android.gms.games;

import android.net.Uri;

public interface Player {
    String getPlayerId();

    String getDisplayName();

    /** Null when the player has no picture. */
    Uri getIconImageUri();

    /** Null when the player has no picture. */
    Uri getHiResImageUri();
}

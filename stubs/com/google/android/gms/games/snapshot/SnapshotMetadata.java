// Stand-in for Play Games' SnapshotMetadata: facts about a saved game.
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata {
    /** Milliseconds since the epoch of the last commit (or of creation). */
    long getLastModifiedTimestamp();
}

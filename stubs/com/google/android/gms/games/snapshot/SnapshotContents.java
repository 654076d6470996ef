// Stand-in for Play Games' SnapshotContents: the bytes of an opened saved game, written back
// by SnapshotsClient.commitAndClose.
package com.google.android.gms.games.snapshot;

public interface SnapshotContents {
    byte[] readFully();

    boolean writeBytes(byte[] content);
}

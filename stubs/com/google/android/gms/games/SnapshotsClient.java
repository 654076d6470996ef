// Stand-in for Play Games' SnapshotsClient: saved games kept by name for each player in a
// static in-memory map. Commits replace the stored bytes at once, so no conflict ever arises.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps saved games in a static in-memory map keyed by account id and name, so they last only as
 * long as the process and are shared by every client instance, unlike the real client, which keeps
 * them with the Play Games service. open hands out an OpenSnapshot holding a copy of the stored
 * bytes. commitAndClose or resolveConflict then replaces the stored entry with that copy's bytes
 * and the current time, while discardAndClose only marks it closed.
 */
public final class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    /** Key: player id + '/' + snapshot name. */
    private static final Map<String, Stored> sStore = new HashMap<>();

    private final GoogleSignInAccount mAccount;

    SnapshotsClient(GoogleSignInAccount account) {
        mAccount = account;
    }

    /**
     * Opens the named saved game, making an empty one when it does not exist and
     * createIfNotFound is set; otherwise fails. The result is never a conflict.
     */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        if (Games.refuses(mAccount)) {
            return Games.refused(mAccount);
        }
        synchronized (sStore) {
            Stored stored = sStore.get(key(name));
            if (stored == null) {
                if (!createIfNotFound) {
                    return Games.failed(new ApiException("No saved game named " + name));
                }
                stored = new Stored(new byte[0], System.currentTimeMillis());
                sStore.put(key(name), stored);
            }
            // The conflictPolicy argument is ignored and a conflict is never returned, whereas the
            // real client can report a conflict when the policy is manual.
            return Games.done(new DataOrConflict<Snapshot>(new OpenSnapshot(name, stored)));
        }
    }

    /**
     * Stores the snapshot's bytes with the current time and closes it.
     */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        if (Games.refuses(mAccount)) {
            return Games.refused(mAccount);
        }
        if (!(snapshot instanceof OpenSnapshot) || ((OpenSnapshot) snapshot).mClosed) {
            return Games.failed(new IllegalStateException("Snapshot is not open"));
        }
        OpenSnapshot open = (OpenSnapshot) snapshot;
        open.mClosed = true;
        // The SnapshotMetadataChange is ignored, so its description is not stored, whereas the
        // real client saves it with the data.
        Stored stored = store(open.mName, open.readFully());
        return Games.done(new Metadata(stored.mTimestamp));
    }

    /**
     * Closes the snapshot without storing what was written to it.
     */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        if (Games.refuses(mAccount)) {
            return Games.refused(mAccount);
        }
        if (!(snapshot instanceof OpenSnapshot) || ((OpenSnapshot) snapshot).mClosed) {
            return Games.failed(new IllegalStateException("Snapshot is not open"));
        }
        ((OpenSnapshot) snapshot).mClosed = true;
        return Games.done(null);
    }

    /**
     * Keeps the given snapshot as the saved game and opens it again.
     */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        if (Games.refuses(mAccount)) {
            return Games.refused(mAccount);
        }
        if (!(snapshot instanceof OpenSnapshot)) {
            return Games.failed(new IllegalArgumentException("Unknown snapshot"));
        }
        OpenSnapshot open = (OpenSnapshot) snapshot;
        // The conflictId is not checked against anything, unlike the real client, which resolves
        // only a conflict it reported.
        Stored stored = store(open.mName, open.readFully());
        return Games.done(new DataOrConflict<Snapshot>(new OpenSnapshot(open.mName, stored)));
    }

    private Stored store(String name, byte[] contents) {
        Stored stored = new Stored(contents, System.currentTimeMillis());
        synchronized (sStore) {
            sStore.put(key(name), stored);
        }
        return stored;
    }

    private String key(String name) {
        return mAccount.getId() + "/" + name;
    }

    /**
     * The opened data, or a conflict between two versions (never made here).
     */
    public static final class DataOrConflict<T> {
        private final T mData;
        private final SnapshotConflict mConflict;

        private DataOrConflict(T data) {
            mData = data;
            mConflict = null;
        }

        public boolean isConflict() {
            return mConflict != null;
        }

        public T getData() {
            return mData;
        }

        public SnapshotConflict getConflict() {
            return mConflict;
        }
    }

    public static final class SnapshotConflict {
        private final String mConflictId;
        private final Snapshot mSnapshot;
        private final Snapshot mConflictingSnapshot;

        private SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            mConflictId = conflictId;
            mSnapshot = snapshot;
            mConflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return mConflictId;
        }

        public Snapshot getSnapshot() {
            return mSnapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return mConflictingSnapshot;
        }
    }

    private static final class Stored {
        final byte[] mBytes;
        final long mTimestamp;

        Stored(byte[] bytes, long timestamp) {
            mBytes = bytes;
            mTimestamp = timestamp;
        }
    }

    private static final class Metadata implements SnapshotMetadata {
        private final long mTimestamp;

        Metadata(long timestamp) {
            mTimestamp = timestamp;
        }

        @Override
        public long getLastModifiedTimestamp() {
            return mTimestamp;
        }
    }

    /** A working copy of a stored saved game; writes reach the store on commitAndClose. */
    private static final class OpenSnapshot implements Snapshot, SnapshotContents {
        final String mName;
        final SnapshotMetadata mMetadata;
        byte[] mContents;
        boolean mClosed;

        OpenSnapshot(String name, Stored stored) {
            mName = name;
            mMetadata = new Metadata(stored.mTimestamp);
            mContents = stored.mBytes.clone();
        }

        @Override
        public SnapshotMetadata getMetadata() {
            return mMetadata;
        }

        @Override
        public SnapshotContents getSnapshotContents() {
            return this;
        }

        @Override
        public synchronized byte[] readFully() {
            return mContents.clone();
        }

        @Override
        public synchronized boolean writeBytes(byte[] content) {
            mContents = content.clone();
            return true;
        }
    }
}

// Stand-in for Play Games' SnapshotMetadataChange: the metadata to write with a saved game.
// The in-memory store keeps no description, so it is only carried.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {
    private final String mDescription;

    private SnapshotMetadataChange(String description) {
        mDescription = description;
    }

    public static final class Builder {
        private String mDescription;

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(mDescription);
        }
    }
}

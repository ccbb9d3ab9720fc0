/* Stand-in for Google Play Games services with Drive (sign-in services are not rebuilt here): called members only. Connect signs in a local player; achievements, leaderboard scores and snapshots are kept in memory. */
package com.google.android.gms.games.snapshot;

public class SnapshotEntity implements Snapshot
{
    final SnapshotMetadata mMetadata;
    final SnapshotContents mContents;

    SnapshotEntity(SnapshotMetadata metadata, byte[] bytes)
    {
        mMetadata = metadata;
        mContents = new SnapshotContents(bytes);
    }

    public SnapshotContents getSnapshotContents() { return mContents; }

    public SnapshotMetadata getMetadata() { return mMetadata; }
}

/* Stand-in for Google Play Games services with Drive (sign-in services are not rebuilt here): called members only. Connect signs in a local player; achievements, leaderboard scores and snapshots are kept in memory. */
package com.google.android.gms.games.snapshot;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

/**
 * Snapshots by name: open creates a missing one, commit stores, delete removes. A version in
 * mConflicts (another device's save) makes the next open report a conflict until it is resolved.
 */
public class Snapshots
{
    public static class OpenSnapshotResult implements Result
    {
        final int mStatusCode;
        final Snapshot mSnapshot;
        final Snapshot mConflicting;
        final String mConflictId;

        OpenSnapshotResult(int statusCode, Snapshot snapshot, Snapshot conflicting, String conflictId)
        {
            mStatusCode = statusCode;
            mSnapshot = snapshot;
            mConflicting = conflicting;
            mConflictId = conflictId;
        }

        public Status getStatus() { return new Status(mStatusCode); }

        public Snapshot getSnapshot() { return mSnapshot; }

        public Snapshot getConflictingSnapshot() { return mConflicting; }

        public String getConflictId() { return mConflictId; }
    }

    public static class CommitSnapshotResult implements Result
    {
        /**
         * Every commit reports success here; the real service can report a failed commit.
         */
        public Status getStatus() { return new Status(GamesStatusCodes.STATUS_OK); }
    }

    public static class DeleteSnapshotResult implements Result
    {
        final int mStatusCode;

        DeleteSnapshotResult(int statusCode) { mStatusCode = statusCode; }

        public Status getStatus() { return new Status(mStatusCode); }
    }

    final Map<String, byte[]> mStored = new HashMap<String, byte[]>();
    /**
     * Nothing in this class adds to this map, so a conflict appears only when code in this package
     * puts one here; the real service raises conflicts from saves on other devices.
     */
    final Map<String, byte[]> mConflicts = new HashMap<String, byte[]>();

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound)
    {
        if (!mStored.containsKey(name))
        {
            if (!createIfNotFound)
            {
                return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null, null, null));
            }
            mStored.put(name, new byte[0]);
        }
        SnapshotEntity snapshot = new SnapshotEntity(new SnapshotMetadata(name), mStored.get(name));
        if (mConflicts.containsKey(name))
        {
            SnapshotEntity conflicting = new SnapshotEntity(new SnapshotMetadata(name), mConflicts.get(name));
            return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, snapshot, conflicting, name));
        }
        return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, snapshot, null, null));
    }

    /** Fails when the conflict is no longer pending, for example once another device resolved it. */
    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot)
    {
        if (mConflicts.remove(conflictId) == null)
        {
            return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT_MISSING, null, null, null));
        }
        mStored.put(conflictId, snapshot.getSnapshotContents().readFully());
        return open(client, conflictId, true);
    }

    public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change)
    {
        SnapshotMetadata metadata = snapshot.getMetadata();
        mStored.put(metadata.mUniqueName, snapshot.getSnapshotContents().readFully());
        // A change built without a description clears the stored one here, while the real service
        // leaves metadata fields that the change did not set untouched.
        metadata.mDescription = change.mDescription;
        if (change.mCoverImage != null)
        {
            metadata.mCoverImageUri = Uri.parse("content://snapshots/" + metadata.mUniqueName + "/cover");
        }
        return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult());
    }

    public PendingResult<DeleteSnapshotResult> delete(GoogleApiClient client, SnapshotMetadata metadata)
    {
        boolean removed = mStored.remove(metadata.mUniqueName) != null;
        return new PendingResult<DeleteSnapshotResult>(new DeleteSnapshotResult(removed ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND));
    }
}

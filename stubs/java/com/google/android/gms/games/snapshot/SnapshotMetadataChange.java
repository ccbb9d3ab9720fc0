/* Stand-in for Google Play Games services with Drive (sign-in services are not rebuilt here): called members only. Connect signs in a local player; achievements, leaderboard scores and snapshots are kept in memory. */
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadataChange
{
    final Bitmap mCoverImage;
    final String mDescription;

    SnapshotMetadataChange(Bitmap coverImage, String description)
    {
        mCoverImage = coverImage;
        mDescription = description;
    }

    public static class Builder
    {
        private Bitmap mCoverImage;
        private String mDescription;

        public Builder setCoverImage(Bitmap coverImage)
        {
            mCoverImage = coverImage;
            return this;
        }

        public Builder setDescription(String description)
        {
            mDescription = description;
            return this;
        }

        public SnapshotMetadataChange build() { return new SnapshotMetadataChange(mCoverImage, mDescription); }
    }
}

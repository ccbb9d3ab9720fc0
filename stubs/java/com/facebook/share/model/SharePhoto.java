/* Stand-in for the Facebook SDK (sign-in services are not rebuilt here): called members only. Login signs in a local player; the Graph API answers from stubs/data/facebook.json; the share dialog reports success, or an error for a missing picture; app events are logged. */
package com.facebook.share.model;

import android.graphics.Bitmap;

public class SharePhoto
{
    final Bitmap mBitmap;

    SharePhoto(Bitmap bitmap) { mBitmap = bitmap; }

    public Bitmap getBitmap() { return mBitmap; }

    public static class Builder
    {
        private Bitmap mBitmap;

        public Builder setBitmap(Bitmap bitmap)
        {
            mBitmap = bitmap;
            return this;
        }

        public SharePhoto build() { return new SharePhoto(mBitmap); }
    }
}

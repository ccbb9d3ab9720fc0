/* Stand-in for the Facebook SDK (sign-in services are not rebuilt here): called members only. Login signs in a local player; the Graph API answers from stubs/data/facebook.json; the share dialog reports success, or an error for a missing picture; app events are logged. */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent extends ShareContent
{
    final List<SharePhoto> mPhotos;

    SharePhotoContent(List<SharePhoto> photos) { mPhotos = photos; }

    public List<SharePhoto> getPhotos() { return mPhotos; }

    public static class Builder
    {
        private final List<SharePhoto> mPhotos = new ArrayList<SharePhoto>();

        public Builder addPhoto(SharePhoto photo)
        {
            mPhotos.add(photo);
            return this;
        }

        public SharePhotoContent build() { return new SharePhotoContent(mPhotos); }
    }
}

/* Stand-in for the Facebook SDK (sign-in services are not rebuilt here): called members only. Login signs in a local player; the Graph API answers from stubs/data/facebook.json; the share dialog reports success, or an error for a missing picture; app events are logged. */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.UUID;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result>
{
    public ShareDialog(Activity activity) {}

    public static boolean canShow(Class<? extends ShareContent> contentType) { return true; }

    /** Posts for the signed-in player; without one, or with a photo that has no picture, the share fails. */
    @Override
    public void show(ShareContent content)
    {
        if (AccessToken.getCurrentAccessToken() == null)
        {
            mCallback.onError(new FacebookException("Not signed in"));
            return;
        }
        if (content instanceof SharePhotoContent)
        {
            for (SharePhoto photo : ((SharePhotoContent)content).getPhotos())
            {
                if (photo.getBitmap() == null)
                {
                    mCallback.onError(new FacebookException("The photo has no picture"));
                    return;
                }
            }
        }
        mCallback.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
    }
}

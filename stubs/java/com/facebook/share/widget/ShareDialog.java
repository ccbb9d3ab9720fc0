/* Stand-in for the Facebook SDK (sign-in services are not rebuilt here): called members only. Login signs in a local player; the Graph API answers from stubs/data/facebook.json; the share dialog reports success; app events are logged. */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.UUID;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result>
{
    public ShareDialog(Activity activity) {}

    public static boolean canShow(Class<? extends ShareContent> contentType) { return true; }

    /** Posts for the signed-in player; without one the share fails. */
    @Override
    public void show(ShareContent content)
    {
        if (AccessToken.getCurrentAccessToken() == null)
        {
            mCallback.onError(new FacebookException("Not signed in"));
            return;
        }
        mCallback.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
    }
}

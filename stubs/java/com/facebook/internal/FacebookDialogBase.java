/* Stand-in for the Facebook SDK (sign-in services are not rebuilt here): called members only. Login signs in a local player; the Graph API answers from stubs/data/facebook.json; the share dialog reports success, or an error for a missing picture; app events are logged. */
package com.facebook.internal;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public abstract class FacebookDialogBase<CONTENT, RESULT>
{
    protected FacebookCallback<RESULT> mCallback;

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback)
    {
        mCallback = callback;
    }

    public abstract void show(CONTENT content);
}

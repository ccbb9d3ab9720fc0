/* Stand-in for the Facebook SDK (sign-in services are not rebuilt here): called members only. Login signs in a local player; the Graph API answers from stubs/data/facebook.json; the share dialog reports success, or an error for a missing picture; app events are logged. */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.LocalSession;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/** Signs in the local player of the data file; the token carries the permissions asked for. */
public class LoginManager
{
    private static final LoginManager sInstance = new LoginManager();

    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() { return sInstance; }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
    {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
    {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions)
    {
        logIn(permissions);
    }

    public void logOut()
    {
        LocalSession.end();
    }

    private void logIn(Collection<String> permissions)
    {
        Set<String> granted = new HashSet<String>(permissions);
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null)
        {
            granted.addAll(current.getPermissions());
        }
        AccessToken token = LocalSession.begin(granted);
        if (mCallback != null)
        {
            mCallback.onSuccess(new LoginResult(token));
        }
    }
}

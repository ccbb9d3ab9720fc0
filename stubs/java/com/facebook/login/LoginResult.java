/* Stand-in for the Facebook SDK (sign-in services are not rebuilt here): called members only. Login signs in a local player; the Graph API answers from stubs/data/facebook.json; the share dialog reports success, or an error for a missing picture; app events are logged. */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult
{
    private final AccessToken mToken;

    LoginResult(AccessToken token) { mToken = token; }

    public AccessToken getAccessToken() { return mToken; }
}

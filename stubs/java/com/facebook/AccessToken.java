/* Stand-in for the Facebook SDK (sign-in services are not rebuilt here): called members only. Login signs in a local player; the Graph API answers from stubs/data/facebook.json; the share dialog reports success, or an error for a missing picture; app events are logged. */
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public class AccessToken
{
    static AccessToken sCurrent = null;

    private final String mToken;
    private final String mUserId;
    private final Set<String> mPermissions;

    AccessToken(String token, String userId, Set<String> permissions)
    {
        mToken = token;
        mUserId = userId;
        mPermissions = new HashSet<String>(permissions);
    }

    public static AccessToken getCurrentAccessToken() { return sCurrent; }

    public String getToken() { return mToken; }

    public String getUserId() { return mUserId; }

    public Set<String> getPermissions() { return mPermissions; }

    public boolean isExpired() { return false; }
}

/* Stand-in for the Facebook SDK (sign-in services are not rebuilt here): called members only. Login signs in a local player; the Graph API answers from stubs/data/facebook.json; the share dialog reports success, or an error for a missing picture; app events are logged. */
package com.facebook;

import org.json.JSONObject;

import java.util.Set;
import java.util.UUID;

/** The signed-in local player: its token and profile. */
public class LocalSession
{
    public static AccessToken begin(Set<String> permissions)
    {
        JSONObject me = GraphRequest.Data().optJSONObject("me");
        AccessToken.sCurrent = new AccessToken(UUID.randomUUID().toString(), me.optString("id"), permissions);
        Profile.sCurrent = new Profile(me);
        return AccessToken.sCurrent;
    }

    public static void end()
    {
        AccessToken.sCurrent = null;
        Profile.sCurrent = null;
    }
}

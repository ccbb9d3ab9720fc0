/* Stand-in for the Facebook SDK (sign-in services are not rebuilt here): called members only. Login signs in a local player; the Graph API answers from stubs/data/facebook.json; the share dialog reports success, or an error for a missing picture; app events are logged. */
package com.facebook;

import org.json.JSONObject;

public class Profile
{
    static Profile sCurrent = null;

    private final JSONObject mMe;

    Profile(JSONObject me) { mMe = me; }

    public static Profile getCurrentProfile() { return sCurrent; }

    public String getId() { return mMe.optString("id"); }

    public String getName() { return mMe.optString("name"); }

    public String getFirstName() { return mMe.optString("first_name"); }

    public String getLastName() { return mMe.optString("last_name"); }
}

/* Stand-in for the Facebook SDK (sign-in services are not rebuilt here): called members only. Login signs in a local player; the Graph API answers from stubs/data/facebook.json; the share dialog reports success, or an error for a missing picture; app events are logged. */
package com.facebook;

import android.content.Context;

public class FacebookSdk
{
    static Context sContext;

    public static void sdkInitialize(Context context) { sContext = context; }
}

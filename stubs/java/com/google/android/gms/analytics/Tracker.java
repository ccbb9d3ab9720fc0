/* Stand-in for Google Analytics (an outside service): called members only. A tracker has a client id made once per install. */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Tracker
{
    private final Context mContext;

    Tracker(Context context) { mContext = context; }

    /** "&cid" is the client id, made on first use and kept. */
    public String get(String key)
    {
        if (!"&cid".equals(key))
        {
            return null;
        }
        SharedPreferences prefs = mContext.getSharedPreferences("google_analytics", Context.MODE_PRIVATE);
        String cid = prefs.getString("cid", null);
        if (cid == null)
        {
            cid = UUID.randomUUID().toString();
            prefs.edit().putString("cid", cid).commit();
        }
        return cid;
    }
}

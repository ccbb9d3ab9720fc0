/* Stand-in for Google Analytics (an outside service): called members only. A tracker has a client id made once per install. */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics
{
    private final Context mContext;

    GoogleAnalytics(Context context) { mContext = context; }

    public static GoogleAnalytics getInstance(Context context) { return new GoogleAnalytics(context.getApplicationContext()); }

    public Tracker newTracker(int configResId) { return new Tracker(mContext); }
}

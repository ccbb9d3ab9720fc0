/* Stand-in for Google Play Games services with Drive (sign-in services are not rebuilt here): called members only. Connect signs in a local player; achievements, leaderboard scores and snapshots are kept in memory. */
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult
{
    public static final int INTERNAL_ERROR = 8;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) { mErrorCode = errorCode; }

    public int getErrorCode() { return mErrorCode; }

    public boolean hasResolution() { return false; }

    public PendingIntent getResolution() { return null; }
}

/* Stand-in for Google Play Games services with Drive (sign-in services are not rebuilt here): called members only. Connect signs in a local player; achievements, leaderboard scores and snapshots are kept in memory. */
package com.google.android.gms.common.api;

public class Status implements Result
{
    private final int mStatusCode;

    public Status(int statusCode) { mStatusCode = statusCode; }

    public int getStatusCode() { return mStatusCode; }

    public boolean isSuccess() { return mStatusCode <= 0; }

    public Status getStatus() { return this; }
}

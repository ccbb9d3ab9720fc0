/* Stand-in for Google Play Games services with Drive (sign-in services are not rebuilt here): called members only. Connect signs in a local player; achievements, leaderboard scores and snapshots are kept in memory. */
package com.google.android.gms.games;

public class Player
{
    private final String mPlayerId;
    private final String mDisplayName;

    public Player(String playerId, String displayName)
    {
        mPlayerId = playerId;
        mDisplayName = displayName;
    }

    public String getPlayerId() { return mPlayerId; }

    public String getDisplayName() { return mDisplayName; }
}

/* Stand-in for Google Play Games services with Drive (sign-in services are not rebuilt here): called members only. Connect signs in a local player; achievements, leaderboard scores and snapshots are kept in memory. */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore
{
    final Player mHolder;
    final long mScore;
    final long mRank;

    LeaderboardScore(Player holder, long score, long rank)
    {
        mHolder = holder;
        mScore = score;
        mRank = rank;
    }

    public String getDisplayRank() { return String.valueOf(mRank); }

    public String getDisplayScore() { return String.valueOf(mScore); }

    public Player getScoreHolder() { return mHolder; }

    public String getScoreHolderDisplayName() { return mHolder.getDisplayName(); }
}

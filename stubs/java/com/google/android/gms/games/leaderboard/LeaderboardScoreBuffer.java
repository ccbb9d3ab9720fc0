/* Stand-in for Google Play Games services with Drive (sign-in services are not rebuilt here): called members only. Connect signs in a local player; achievements, leaderboard scores and snapshots are kept in memory. */
package com.google.android.gms.games.leaderboard;

import java.util.List;

public class LeaderboardScoreBuffer
{
    private final List<LeaderboardScore> mScores;

    LeaderboardScoreBuffer(List<LeaderboardScore> scores) { mScores = scores; }

    public int getCount() { return mScores.size(); }

    public LeaderboardScore get(int i) { return mScores.get(i); }

    /** Frees the scores: the buffer is empty afterwards. */
    public void release() { mScores.clear(); }
}

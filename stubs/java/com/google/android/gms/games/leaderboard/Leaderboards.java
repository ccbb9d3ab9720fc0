/* Stand-in for Google Play Games services with Drive (sign-in services are not rebuilt here): called members only. Connect signs in a local player; achievements, leaderboard scores and snapshots are kept in memory. */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps the player's best score per leaderboard. */
public class Leaderboards
{
    public static class LoadScoresResult implements Result
    {
        private final LeaderboardScoreBuffer mScores;

        LoadScoresResult(LeaderboardScoreBuffer scores) { mScores = scores; }

        public Status getStatus() { return new Status(GamesStatusCodes.STATUS_OK); }

        public LeaderboardScoreBuffer getScores() { return mScores; }
    }

    final Map<String, Long> mBest = new HashMap<String, Long>();

    public void submitScore(GoogleApiClient client, String leaderboardId, long score)
    {
        Long best = mBest.get(leaderboardId);
        // Always keeps the larger score and ignores the client, whereas a real Play Games
        // leaderboard can be set so that lower scores rank better.
        if (best == null || score > best)
        {
            mBest.put(leaderboardId, score);
        }
    }

    public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int span, int collection, int maxResults, boolean forceReload)
    {
        List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
        Player player = Games.Players.getCurrentPlayer(client);
        Long best = mBest.get(leaderboardId);
        if (player != null && best != null && maxResults > 0)
        {
            // Gives at most the player's own best with rank 1, ignoring span, collection and
            // forceReload; the real service returns ranked scores of other players around the
            // player, up to maxResults.
            scores.add(new LeaderboardScore(player, best, 1));
        }
        return new PendingResult<LoadScoresResult>(new LoadScoresResult(new LeaderboardScoreBuffer(scores)));
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
    {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", leaderboardId);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client)
    {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }
}

/* Stand-in for Google Play games services' leaderboards and achievements. Not the real library. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Records what the game sends in the GoogleApiClient and shows it back through intents.
 */
public final class Games {

    /**
     * Records scores, unlocks and step totals only in the client's collections, with no call to
     * Play games services unlike the real library, and the two intents hand those records back as
     * extras.
     */
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();

    private Games() {
    }

    public static class Leaderboards {

        /** Keeps the highest score sent for each leaderboard id. */
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Long best = client.scores.get(leaderboardId);
            if (best == null || score > best) {
                client.scores.put(leaderboardId, score);
            }
        }

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARD");
            intent.putExtra("leaderboard_id", leaderboardId);
            Long best = client.scores.get(leaderboardId);
            if (best != null) {
                intent.putExtra("score", best.longValue());
            }
            return intent;
        }
    }

    public static class Achievements {

        public void unlock(GoogleApiClient client, String id) {
            client.unlocked.add(id);
        }

        public void increment(GoogleApiClient client, String id, int numSteps) {
            Integer total = client.steps.get(id);
            client.steps.put(id, (total == null ? 0 : total) + numSteps);
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            ArrayList<String> unlocked = new ArrayList<>(client.unlocked);
            Collections.sort(unlocked);
            Intent intent = new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
            intent.putStringArrayListExtra("unlocked", unlocked);
            intent.putExtra("steps", (Serializable) new HashMap<>(client.steps));
            return intent;
        }
    }
}

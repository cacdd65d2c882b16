/* Stand-in for Google Play Games services: signing in always succeeds locally; nothing leaves the device. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope();

    private Games() {
    }

    public static void signOut(GoogleApiClient client) {
    }

    public static final class Leaderboards {
        private Leaderboards() {
        }

        /** An intent naming the board; nothing on the device answers it. */
        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        }
    }

    public static final class Players {
        private Players() {
        }

        public static Player getCurrentPlayer(GoogleApiClient client) {
            return new Player();
        }
    }

    public static final class Player {
        public String getDisplayName() {
            return "Player";
        }
    }
}

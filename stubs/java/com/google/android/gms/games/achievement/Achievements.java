// Stand-in for Play Games achievements: unlocking records the id in a set and answers STATUS_OK; no network.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class Achievements {
    public static final Set<String> unlocked = Collections.synchronizedSet(new LinkedHashSet<>());

    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    private static final int STATUS_NO_ACHIEVEMENT_ID = 1;

    public interface UpdateAchievementResult {
        Status getStatus();
    }

    public Achievements() {
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String achievementId) {
        requireConnected(client);
        final Status status;
        if (achievementId == null || achievementId.isEmpty()) {
            status = new Status(STATUS_NO_ACHIEVEMENT_ID);
        } else {
            // Any non-empty id is accepted and kept in the static set, while Play Games answers
            // ids the game does not define with an error status.
            unlocked.add(achievementId);
            status = new Status(GamesStatusCodes.STATUS_OK);
        }
        return new PendingResult<UpdateAchievementResult>(() -> status);
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        requireConnected(client);
        return new Intent(ACTION_SHOW_ACHIEVEMENTS);
    }

    private static void requireConnected(GoogleApiClient client) {
        if (client == null || !client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected");
    }
}

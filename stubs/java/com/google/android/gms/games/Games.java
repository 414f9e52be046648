// Stand-in for the Play Games entry point: API and scope names for the client builder, and the achievements.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;

public final class Games {
    /**
     * These are plain strings here, where Play Games uses Scope and Api objects.
     */
    public static final String SCOPE_GAMES = "games.scope";
    public static final String API = "games.api";
    public static final Achievements Achievements = new Achievements();

    private Games() {
    }
}

// Stand-in for the Play Games entry point: API and scope names for the client builder, and the achievements (g).
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;

public final class Games {
    public static final String b = "games.scope";
    public static final String c = "games.api";
    public static final Achievements g = new Achievements();

    private Games() {
    }
}

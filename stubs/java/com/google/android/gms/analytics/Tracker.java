// Stand-in for the Google Analytics tracker: keeps the screen name and records every hit sent.
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {
    // Every hit sent by any tracker, in order; keys are HitBuilders.TYPE, SCREEN, CATEGORY, ACTION.
    public static final List<Map<String, String>> hits = new CopyOnWriteArrayList<>();

    private volatile String screenName;
    private boolean optionEnabled;

    Tracker(String trackingId) {
    }

    public void a(boolean enabled) {
        optionEnabled = enabled;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    // send a hit built by HitBuilders.ScreenViewBuilder or EventBuilder
    public void send(Map<String, String> hit) {
        // Hits stay in the static list and are never sent to Google Analytics; a screen already in
        // the hit wins over the tracker's screen name.
        Map<String, String> sent = new LinkedHashMap<>(hit);
        String screen = screenName;
        if (screen != null) sent.putIfAbsent(HitBuilders.SCREEN, screen);
        hits.add(Collections.unmodifiableMap(sent));
    }
}

// Stand-in for the Google Analytics tracker base (shortened name f): keeps the screen name and records every hit sent.
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class f {
    // Every hit sent by any tracker, in order; keys are d.TYPE, d.SCREEN, d.CATEGORY, d.ACTION.
    public static final List<Map<String, String>> hits = new CopyOnWriteArrayList<>();

    private volatile String screenName;

    f() {
    }

    // set the current screen name
    public void a(String screenName) {
        this.screenName = screenName;
    }

    // send a hit built by d.a_2 or d.b
    public void a(Map<String, String> hit) {
        Map<String, String> sent = new LinkedHashMap<>(hit);
        String screen = screenName;
        if (screen != null) sent.putIfAbsent(d.SCREEN, screen);
        hits.add(Collections.unmodifiableMap(sent));
    }
}

// Stand-in for the Google Analytics hit builders (shortened name d): a_2 builds screen views, b builds events.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class d {
    public static final String TYPE = "type";
    public static final String SCREEN = "screen";
    public static final String CATEGORY = "category";
    public static final String ACTION = "action";

    private d() {
    }

    // screen view
    public static class a_2 {
        public Map<String, String> a() {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put(TYPE, "screenview");
            return hit;
        }
    }

    // event
    public static class b {
        private String category;
        private String action;

        public b a(String category) {
            this.category = category;
            return this;
        }

        public b b(String action) {
            this.action = action;
            return this;
        }

        public Map<String, String> a() {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put(TYPE, "event");
            hit.put(CATEGORY, category);
            hit.put(ACTION, action);
            return hit;
        }
    }
}

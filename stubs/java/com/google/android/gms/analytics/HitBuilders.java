// Stand-in for the Google Analytics hit builders: screen views and events.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HitBuilders {
    /**
     * Hit keys here are plain names, while Google Analytics keys its hits by parameters such as
     * "&t", "&ec" and "&ea".
     */
    public static final String TYPE = "type";
    public static final String SCREEN = "screen";
    public static final String CATEGORY = "category";
    public static final String ACTION = "action";

    private HitBuilders() {
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put(TYPE, "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private String category;
        private String action;

        public EventBuilder setCategory(String category) {
            this.category = category;
            return this;
        }

        public EventBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put(TYPE, "event");
            hit.put(CATEGORY, category);
            hit.put(ACTION, action);
            return hit;
        }
    }
}

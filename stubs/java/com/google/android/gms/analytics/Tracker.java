// Stand-in for the Google Analytics tracker: an f made for one tracking id.
package com.google.android.gms.analytics;

public class Tracker extends f {
    private boolean optionEnabled;

    Tracker(String trackingId) {
    }

    public void a(boolean enabled) {
        optionEnabled = enabled;
    }
}

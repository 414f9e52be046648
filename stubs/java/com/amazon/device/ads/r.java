// Stand-in for the Amazon Mobile Ads registration (shortened name r): keeps the app key; rejects null or empty keys.
package com.amazon.device.ads;

public final class r {
    private static volatile String appKey;
    private static volatile boolean testMode;

    private r() {
    }

    public static void a(String key) {
        if (key == null || key.trim().isEmpty()) {
            throw new IllegalArgumentException("Amazon app key rejected: " + key);
        }
        appKey = key;
    }

    public static void a(boolean enabled) {
        testMode = enabled;
    }

    static String key() {
        return appKey;
    }
}

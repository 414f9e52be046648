// Stand-in for the Amazon Mobile Ads registration: keeps the app key; rejects null or empty keys.
package com.amazon.device.ads;

public final class AdRegistration {
    private static volatile String appKey;
    private static volatile boolean testMode;

    private AdRegistration() {
    }

    public static void setAppKey(String key) {
        if (key == null || key.trim().isEmpty()) {
            throw new IllegalArgumentException("Amazon app key rejected: " + key);
        }
        appKey = key;
    }

    public static void enableTesting(boolean enabled) {
        // Only stored, never read here; Amazon's enableTesting turns on test ads.
        testMode = enabled;
    }

    static String key() {
        return appKey;
    }
}

// Stand-in for the Millennial Media interstitial (shortened name c): loads and shows a local placeholder; no network.
package com.millennialmedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class c {
    public static int showCount = 0;

    // load options
    public static class c_2 {
    }

    // error info
    public static class d {
        public d(String message) {
        }
    }

    public interface e {
        void a(c ad); // loaded

        void a(c ad, d error); // load failed

        void b(c ad, d error); // show failed

        void b(c ad); // shown

        void c(c ad); // closed

        void d(c ad); // clicked

        void e(c ad); // left application

        void f(c ad); // expired
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private e listener;
    private boolean ready;

    private c(String placementId) {
        this.placementId = placementId;
    }

    public static c a(String placementId) throws com.millennialmedia.d {
        if (placementId == null || placementId.trim().isEmpty()) {
            throw new com.millennialmedia.d("placement id required");
        }
        return new c(placementId);
    }

    public void a(e listener) {
        this.listener = listener;
    }

    // load
    public void a(Context context, c_2 options) {
        final boolean ok = context != null;
        main.post(() -> {
            ready = ok;
            if (listener == null) return;
            if (ok) listener.a(this);
            else listener.a(this, new d("no context for placement " + placementId));
        });
    }

    // is ready to show
    public boolean a() {
        return ready;
    }

    // show: shown, then closed
    public void a(Context context) throws com.millennialmedia.d {
        if (!ready) {
            throw new com.millennialmedia.d("interstitial " + placementId + " not loaded");
        }
        ready = false;
        showCount++;
        main.post(() -> { if (listener != null) listener.b(this); });
        main.post(() -> { if (listener != null) listener.c(this); });
    }
}

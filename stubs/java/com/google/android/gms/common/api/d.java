// Stand-in for the Play services client implementation (shortened name d): connecting succeeds on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class d extends GoogleApiClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ConnectionCallbacks callbacks;
    private boolean connecting;
    private boolean connected;

    d(ConnectionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void b() {
        if (connected || connecting) return;
        connecting = true;
        main.post(() -> {
            connecting = false;
            connected = true;
            if (callbacks != null) callbacks.onConnected(null);
        });
    }

    @Override
    public boolean d() {
        return connected;
    }

    @Override
    public boolean e() {
        return connecting;
    }
}

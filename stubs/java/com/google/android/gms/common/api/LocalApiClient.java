// Stand-in for the Play services client implementation: connecting succeeds on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class LocalApiClient extends GoogleApiClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ConnectionCallbacks callbacks;
    private boolean connecting;
    private boolean connected;

    LocalApiClient(ConnectionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void connect() {
        if (connected || connecting) return;
        connecting = true;
        main.post(() -> {
            connecting = false;
            connected = true;
            // The connection hint is always null here, and with no disconnect a client stays
            // connected once it has connected.
            if (callbacks != null) callbacks.onConnected(null);
        });
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }
}

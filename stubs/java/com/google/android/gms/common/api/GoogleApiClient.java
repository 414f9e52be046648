// Stand-in for the Play services API client: built by Builder, connects locally (see d); no network.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    // connect
    public abstract void b();

    // is connected
    public abstract boolean d();

    // is connecting
    public abstract boolean e();

    public static final class Builder {
        private ConnectionCallbacks callbacks;

        public Builder(Context context) {
        }

        public Builder a(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        // connections never fail here, so the failure listener is never called
        public Builder a(OnConnectionFailedListener listener) {
            return this;
        }

        // add an API or a scope; every one is available here
        public Builder a(String apiOrScope) {
            return this;
        }

        public Builder a(String api, Object options) {
            return this;
        }

        // build
        public GoogleApiClient b() {
            return new d(callbacks);
        }
    }
}

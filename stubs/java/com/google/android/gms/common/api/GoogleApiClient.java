// Stand-in for the Play services API client: built by Builder, connects locally (see LocalApiClient); no network.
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

    public abstract void connect();

    public abstract boolean isConnected();

    public abstract boolean isConnecting();

    public static final class Builder {
        private ConnectionCallbacks callbacks;

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        // connections never fail here, so the failure listener is never called
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        // every API and scope is available here
        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public Builder addApi(String api, Object options) {
            return this;
        }

        /**
         * Only the callbacks from the last addConnectionCallbacks call are kept and called, while
         * Play services keeps every registered listener.
         */
        public GoogleApiClient build() {
            return new LocalApiClient(callbacks);
        }
    }
}

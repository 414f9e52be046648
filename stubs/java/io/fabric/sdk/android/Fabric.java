// Stand-in for the Fabric start-up: the kits need nothing started here; no network.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        if (instance == null) instance = new Fabric();
        return instance;
    }
}

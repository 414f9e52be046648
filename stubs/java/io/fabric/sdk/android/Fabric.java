// Stand-in for the Fabric start-up: keeps the kits it was started with; no network.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class Fabric {
    private static Fabric instance;

    private final List<Object> kits;

    private Fabric(List<Object> kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        Objects.requireNonNull(context, "context");
        if (instance == null) instance = new Fabric(Arrays.asList(kits.clone()));
        return instance;
    }

    @Override
    public String toString() {
        return "Fabric" + kits;
    }
}

// Stand-in for a Play services pending result: hands its result to a callback on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        // Every call posts the result again here, while Play services allows only one callback per
        // result.
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}

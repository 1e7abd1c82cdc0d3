// Stand-in for a pending Google Play services result, which can't be had here: the stand-in calls
// finish at once, so the result is already there and goes to the callback when it is set.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        // Runs the callback at once, inside this call, rather than later on the main thread.
        callback.onResult(result);
    }
}

// Stand-in for the Google Play services result callback, which can't be had here.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}

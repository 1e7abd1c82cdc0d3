// Stand-in for a Google Play services connection result, which can't be had here: the stand-in
// client never fails to connect, so none is ever made.
package com.google.android.gms.common;

public class ConnectionResult {

    private ConnectionResult() {
    }
}

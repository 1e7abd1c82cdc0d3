// Stand-in for the Fabric crash-report kit loader, which can't be had here: it starts no kit and
// sends nothing, so the app runs as if crash reporting were switched off.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    /**
     * Real Fabric.with takes Kit arguments and returns the Fabric instance, but this one returns
     * nothing.
     */
    public static void with(Context context, Object... kits) {
    }
}

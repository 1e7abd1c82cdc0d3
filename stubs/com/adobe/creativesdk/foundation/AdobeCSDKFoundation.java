// Stand-in for the Adobe Creative SDK foundation, which can't be had here: there is nothing to
// initialize, so the call does nothing.
package com.adobe.creativesdk.foundation;

import android.content.Context;

public class AdobeCSDKFoundation {

    private AdobeCSDKFoundation() {
    }

    public static void initializeCSDKFoundation(Context context) {
    }
}

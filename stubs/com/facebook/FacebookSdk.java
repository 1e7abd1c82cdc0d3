// Stand-in for the Facebook SDK setup, which can't be had here: there is no SDK to initialize and
// the app id goes nowhere, so both calls do nothing.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }

    public static void setApplicationId(String applicationId) {
    }
}

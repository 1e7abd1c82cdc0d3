// Stand-in for the Firebase instance id service, which can't be had here: the stand-in token never
// changes, so nothing calls onTokenRefresh unless the service's host does.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

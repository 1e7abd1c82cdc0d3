// Stand-in for the Firebase Cloud Messaging receiver service, which can't be had here: no push
// connection exists, so a push is handed in by whoever hosts the service, by calling
// onMessageReceived with a RemoteMessage built from the push's data map.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

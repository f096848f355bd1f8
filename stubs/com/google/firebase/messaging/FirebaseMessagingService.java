// Stand-in for Firebase's messaging service: the Service an app extends to receive messages and
// token refreshes. Messages reach onMessageReceived as a RemoteMessage built from the delivery's
// Bundle; the base methods do nothing.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

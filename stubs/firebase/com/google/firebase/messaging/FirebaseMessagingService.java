/*
 * Stand-in for Firebase Cloud Messaging's service, which no registry here serves: a Service whose
 * onNewToken and onMessageReceived the push service overrides. Nothing delivers messages here;
 * a caller hands them in.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Gives null, unlike the real service, whose onBind returns a binder.
        return null;
    }
}

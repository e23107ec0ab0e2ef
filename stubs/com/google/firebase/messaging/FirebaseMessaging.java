// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, not on Maven Central), played by a
// local sign-in-like service: it hands this install a push token (made on first request, then kept), and
// deliver() brings a message (given by a test or the start example) to the app's MESSAGING_EVENT service.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private String token;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            // Kept only for this process; a Firebase token survives restarts.
            token = UUID.randomUUID().toString();
        }
        return new Task<String>(token, null);
    }

    /** Starts the app's service that handles "com.google.firebase.MESSAGING_EVENT" with the message. */
    public void deliver(Context context, RemoteMessage message) {
        context.startService(new Intent("com.google.firebase.MESSAGING_EVENT")
                .setPackage(context.getPackageName()).putExtras(message.bundle));
    }
}

/*
 * Handles incoming FCM messages for the app. When a MainMenuActivity instance is held in mSelf,
 * the message only triggers showHasNewFirmware on it. Otherwise a message with a notification
 * payload is posted as a system notification whose tap opens MainMenuActivity, and data-only
 * messages are just logged.
 */
package com.garretro.roadgid.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.garretro.roadgid.R;
import com.garretro.roadgid.activity.MainMenuActivity;
import com.garretro.roadgid.util.LuLog;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();

        LuLog.i("IDService", "消息服务已启动");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        LuLog.i("IDService", "===============通知来啦=================");
        LuLog.i("IDService", "onMessageReceived: " + message.getFrom());

        // Returning here means no system notification is posted while the activity is alive, even
        // if the message has a notification payload.
        if(MainMenuActivity.mSelf != null) { //已经打开的状态
            MainMenuActivity.mSelf.showHasNewFirmware();
            return;
        }

        if (message.getData().size() > 0) {
            LuLog.i("IDService", "getData: " + message.getData());
        }

        if (message.getNotification() != null) {
            LuLog.i("IDService", "title: " + message.getNotification().getTitle() + " body: " + message.getNotification().getBody());
            sendNotification(message.getNotification().getBody());
        }
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
        LuLog.i("IDService", "onMessageSent" + s);
    }

    private void sendNotification(String body) {
        Intent intent = new Intent(this, MainMenuActivity.class);
        // CLEAR_TOP brings an existing MainMenuActivity to the front and removes activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);


        PendingIntent pendingIntent;

        // API levels above 30 require a mutability flag on a PendingIntent, so FLAG_IMMUTABLE is
        // added there.
        if(android.os.Build.VERSION.SDK_INT > 30) {

            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one
            // PendingIntent.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else{
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "push")
                .setSmallIcon(R.mipmap.icon)
                .setLargeIcon(icon)
                .setContentTitle("Roadgid Blick 3 Message")
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The "push" channel must exist on Android 8.0 and later before notify is called;
            // creating it again with the same id is allowed.
            notificationManager.createNotificationChannel(new NotificationChannel("push", "Roadgid Blick 3 Message", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The id is fixed at 0, so each new notification replaces the previous one.
        notificationManager.notify(0, notificationBuilder.build());
    }



}

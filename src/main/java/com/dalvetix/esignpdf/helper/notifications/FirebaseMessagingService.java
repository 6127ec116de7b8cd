/*
 * Receives Firebase Cloud Messaging pushes and turns each one that carries a data payload into a
 * system notification. The title and body come from the notification payload, or stay empty
 * strings when it is absent, and the data map decides which screen a tap opens. showNotification
 * builds a pending intent, makes sure the notification channel exists on Android O and later, and
 * then posts under a random id. New registration tokens are saved to preferences.
 */
package com.dalvetix.esignpdf.helper.notifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.postlogin.views.ESignGateway;
import com.dalvetix.esignpdf.prelogin.views.SplashScreen;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    public static final String TAG = "FirebaseMessagingService";
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        String notificationTitle = "";
        String notificationBody = "";

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            notificationTitle = remoteMessage.getNotification().getTitle();
            notificationBody = remoteMessage.getNotification().getBody();
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Messages with only a notification payload post nothing here. Any exception from
            // building the notification, including a missing clickAction, is logged and dropped.
            try {
                showNotification(notificationTitle, notificationBody, remoteMessage.getData());
            } catch (Exception e){
                Log.e(TAG,e.toString());
            }
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // An empty token is not written, so the value already stored under this key is left as it
        // is.
        if (!token.equalsIgnoreCase(""))
            PrefsHelper.putString(getApplicationContext(), "__PUSHNOTIFICATIONTOKEN__", token);
    }

    @SuppressLint("WrongConstant")
    public final void showNotification(String title, String message, Map<String, String> data) {
        // nextInt(8999) returns 0 to 8998, so the code falls between 1000 and 9998. It serves as
        // both the pending intent request code and the notification id, so two messages share a
        // notification and pending intent only when the draw repeats.
        int requestCode = new Random().nextInt(8999)+1000;
        Intent intent;
        PendingIntent pendingIntent;
        // Throws when clickAction is absent. The comparison ignores case. Only "eSignDocument"
        // opens ESignGateway with transaction extras, and any key missing from data is put as
        // null (pidType as ""); it opens as a transaction of the user's list. Every other value
        // opens SplashScreen.
        if (Objects.requireNonNull(data.get("clickAction")).equalsIgnoreCase("eSignDocument")) {
            intent = new Intent(this, ESignGateway.class);
            intent.putExtra("responseCode",data.get("responseCode"));
            intent.putExtra("txnId",data.get("txnId"));
            intent.putExtra("responseURL",data.get("responseURL"));
            intent.putExtra("aspId",data.get("aspId"));
            intent.putExtra("aspName",data.get("aspName"));
            intent.putExtra("signingType",data.get("signingType"));
            intent.putExtra("noOfDocURL",data.get("noOfDocURL"));
            intent.putExtra("initiatedFrom",data.get("initiatedFrom"));
            intent.putExtra("username",data.get("username"));
            intent.putExtra("pidType",Objects.toString(data.get("pidType"), ""));
            // This value is fixed rather than taken from the data map.
            intent.putExtra("screenName","SubscriberTransactions");
            // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK
            // replaces any task the app already has.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // An explicit mutability flag is required when targeting Android 12 or later.
            pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            intent = new Intent(this, SplashScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            pendingIntent = PendingIntent.getActivity(this, requestCode, intent,PendingIntent.FLAG_MUTABLE);
        }
        // The same id is used for the builder and for the channel created below, so the
        // notification is posted to that channel.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder;
        // The title argument is passed in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setPriority only affects devices before Oreo, and on later versions the channel
            // importance governs.
            notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setColor(getResources().getColor(R.color.colorAccent))
                            .setContentTitle(title)
                            .setContentText(message)
                            .setSound(defaultSoundUri)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setPriority(Notification.PRIORITY_HIGH);
        } else {
            notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setColor(getResources().getColor(R.color.colorAccent))
                            .setContentTitle(title)
                            .setContentText(message)
                            .setSound(defaultSoundUri)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setPriority(Notification.PRIORITY_HIGH);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.default_notification_channel_name);;
            // On Oreo and later, this importance decides how the notification is shown. Creating a
            // channel whose id already exists leaves its importance unchanged.
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("");
            NotificationManager nm = getSystemService(NotificationManager.class);
            // This throws if the service is unavailable, and the exception reaches the catch in
            // onMessageReceived.
            Objects.requireNonNull(nm).createNotificationChannel(channel);
        }

        // Posting with the id of a notification that is still shown replaces that notification.
        notificationManager.notify(requestCode, notificationBuilder.build());
    }
}

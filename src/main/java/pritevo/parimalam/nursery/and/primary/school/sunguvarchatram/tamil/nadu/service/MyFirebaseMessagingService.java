/*
 * Turns each incoming Firebase message that has a notification payload into a system notification.
 * Tapping the notification opens WebViewActivity on a page whose path is the message title. The
 * page's query carries the login id stored earlier in the FCM_STUD_LOGIN preferences. uniqueId
 * serves as both the PendingIntent request code and the notification id, and it is incremented
 * before each use.
 */
package pritevo.parimalam.nursery.and.primary.school.sunguvarchatram.tamil.nadu.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import pritevo.parimalam.nursery.and.primary.school.sunguvarchatram.tamil.nadu.R;
import pritevo.parimalam.nursery.and.primary.school.sunguvarchatram.tamil.nadu.activity.WebViewActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    NotificationManager mNotifyManager;
    NotificationCompat.Builder mBuilder;

    PendingIntent pendingintent;
    /**
     * Seeded from the clock and truncated to int. Its value only needs to differ from one
     * notification to the next.
     */
    private int uniqueId = (int) System.currentTimeMillis();


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages carry no notification payload
        if (remoteMessage.getNotification() == null) {
            return;
        }
        String message = remoteMessage.getNotification().getBody(); //notification body
        String title = remoteMessage.getNotification().getTitle();
        showNotification(message,title);
    }

    private void showNotification(String messageBody, String messageTitle) {

        Intent intent = new Intent(this, WebViewActivity.class);
        SharedPreferences loginFcmSharedPref = getSharedPreferences("FCM_STUD_LOGIN", MODE_PRIVATE);
        // Falls back to an empty string when no login has been stored, so the URL then ends in
        // "LoginId=".
        String sharedLoginId = loginFcmSharedPref.getString("loginid", "");
        Log.d("FirebaseService", "http://app.school-notify.example/mw/user/" + messageTitle + "?LoginId="+sharedLoginId);
        intent.putExtra("URL", "http://app.school-notify.example/mw/user/" + messageTitle + "?LoginId="+sharedLoginId);
        intent.putExtra("TITLE",messageTitle);
        // NEW_TASK is required to start an activity from a service context. CLEAR_TOP brings back
        // an existing WebViewActivity and closes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Incrementing first gives each notification its own request code, so its PendingIntent is
        // not merged with an earlier one that carries different extras. FLAG_ONE_SHOT lets the
        // intent fire only once.
        pendingintent = PendingIntent.getActivity(this, ++uniqueId, intent, PendingIntent.FLAG_ONE_SHOT);

        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setColor(getResources().getColor(R.color.gray))
                .setSmallIcon(R.drawable.monogram)
                .setColor(getResources().getColor(R.color.colorPrimaryDark))
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingintent)
                .setAutoCancel(true);
        // The id is the just-incremented uniqueId, so each message adds a new notification rather
        // than replacing the previous one.
        mNotifyManager.notify(uniqueId, mBuilder.build());
    }

}

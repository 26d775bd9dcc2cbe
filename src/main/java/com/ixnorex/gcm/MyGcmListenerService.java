/*
 * Turns each incoming GCM push about a complaint into a status-bar notification that opens
 * MainActivity on that complaint. onMessageReceived reads the complaint fields from the message
 * bundle and passes them to sendNotification. sendNotification builds a tap intent that carries
 * the complaint id and fills a custom layout with the store name and complaint text before posting
 * the notification. Every notification is posted with id 0, so a newer complaint replaces the one
 * still shown.
 */
package com.ixnorex.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ixnorex.MainActivity;
import com.ixnorex.R;
import com.ixnorex.custom.Constants;
import com.google.android.gms.gcm.GcmListenerService;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {

        String complaint_text= data.getString("complaint");
        String complaint_id = data.getString("complaint_id");
        String store_name= data.getString("store_name");
        String complaint_time = data.getString("complaint_time");

        // complaint_id must be decimal integer text, because a missing or non-numeric value makes
        // Integer.valueOf throw NumberFormatException before any notification is posted.
        sendNotification(Integer.valueOf(complaint_id), store_name, complaint_time, complaint_text);
    }

    private void sendNotification(int complaint_id, String store_name, String complaint_time, String complaint_text) {

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(Constants.COMPLAINT_PROFILE, Constants.COMPLAINT_PROFILE);
        intent.putExtra(Constants.COMPLAINT_ID, complaint_id);
        // CLEAR_TOP closes any activities above an existing MainActivity in the task, so opening
        // the notification doesn't stack another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT means this intent can be sent only once. FLAG_UPDATE_CURRENT puts the
        // newest complaint's extras into the pending intent the replaced notification shares.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,  0 /* request code */,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);
        remoteViews.setTextViewText(R.id.store_name, store_name);
        remoteViews.setTextViewText(R.id.complaint_text, complaint_text);

        // Auto-cancel dismisses the notification once it is tapped, and setContent shows the
        // custom remote views instead of the standard title and text.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_logo)
                .setTicker("Feedbuck Complaint Notification")
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri)
                .setContent(remoteViews);

        NotificationManager notificationManager =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

}

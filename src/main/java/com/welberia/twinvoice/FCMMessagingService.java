/*
 * Receives Firebase Cloud Messaging callbacks and does two things with them: it sends each new
 * registration token to the invoice server in a GET query, and it turns each incoming message into
 * a system notification that opens MainActivity. onNewToken hands the token to
 * sendRegistrationToServer, which adds the language and user strings from MyApp. onMessageReceived
 * maps a data payload's "code" to a localized string resource and also forwards any notification
 * payload; both paths go through sendNotification. sendNotification always posts under id 1, so
 * each new notification replaces the one shown before it.
 */
package com.welberia.twinvoice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

@SuppressWarnings("ALL")
public class FCMMessagingService extends FirebaseMessagingService {

    static final String TAG = FCMMessagingService.class.getName();

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        sendRegistrationToServer( token );
    }

    private void sendRegistrationToServer(String token){
        HttpGetter myHttpTask = new HttpGetter();

        Log.d(TAG,"Token: "+token);

        // The server's base is a setting, so that a run can point it at another machine.
        String fcm_ip_url=getSharedPreferences("TWInvoiceSharedPrefs", MODE_PRIVATE)
            .getString("server", "https://apps.invoice-server.example")+"/android/twinvoice/admin/regAndroid.php?";
        // The token goes into the query as received. lang comes from MyApp.rtnLanguage, for
        // example "tw", "cn" or "en". user comes from MyApp.rtnUserName, which returns it already
        // URL-encoded.
        String fcm_ip_url_tail=fcm_ip_url+"regid="+token +
                "&lang="+((MyApp)getApplication()).rtnLanguage()+
                "&user="+((MyApp)getApplication()).rtnUserName();

        // An exception thrown while starting the request is caught and only logged, so a failed
        // registration does not stop the service.
        try {
            myHttpTask.execute(fcm_ip_url_tail);
            Log.d(TAG, "sendRegistrationToServer:URL:"+fcm_ip_url_tail);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG,"ERROR ERROR ERROR HttpGetter");
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remotemessage)   {
        Log.d(TAG, "From: " + remotemessage.getFrom());

        // Check if message contains a data payload.
        if (remotemessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remotemessage.getData());

            Resources resources = getResources();
            String data_string = remotemessage.getData().get("code");
            // A data payload without a "code" key falls back to code "1", which selects the
            // fcm_msg_1 string.
            if( data_string == null ) data_string = "1";

            Log.d(TAG, "code: " + data_string);
            String resString = "fcm_msg_" + data_string;
            Log.d(TAG, "resString: " + resString);
            // The message text is looked up by name, e.g. code "3" gives fcm_msg_3; a code without
            // a matching fcm_msg_<code> string resource posts no notification.
            Integer resID = resources.getIdentifier(resString, "string", getPackageName());
            if (resID != 0)
                sendNotification(resources.getString( resID ), resources.getString(R.string.fcm_title));
        }

        // Check if message contains a notification payload.
        if (remotemessage.getNotification() != null) {
            // A message that carries both a data payload and a notification payload reaches
            // sendNotification twice; both posts use the same id, so the second replaces the
            // first.
            Log.d(TAG, "Message Notification Body: " + remotemessage.getNotification().getBody());
            sendNotification(remotemessage.getNotification().getBody(),remotemessage.getNotification().getTitle());
        }
    }

    private int getNotificationIcon() {
        // From Lollipop on, the ic_fcm_icon drawable is used as the small icon; older versions use
        // the launcher mipmap.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_fcm_icon : R.mipmap.ic_launcher;
    }

    private void sendNotification(String body,String title) {
        // Captured once and passed to setWhen, so the time shown is when this method ran.
        Long tsLong = System.currentTimeMillis() ;
        Resources res = getResources();
        String channelId = res.getString(R.string.default_notification_channel_id);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // finished instead of a second copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a notification must name an existing channel, so the channel is created,
        // or registered again under the same id, before notify. On these versions sound and
        // vibration come from the channel, while the pre-O branch sets the sound on the builder
        // itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, res.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setVibrationPattern(new long[]{100,100,200});
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(true);
            notificationChannel.canShowBadge();
            // The channel description is set to the body of the current message.
            notificationChannel.setDescription(body);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            else {
                // Without a NotificationManager nothing can be posted, so the method stops here.
                return;
            }
            // Id 1 is used by both branches and by every call.
            notificationManager.notify(1, new Notification.Builder(this, channelId)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setChannelId(channelId)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setColor(ContextCompat.getColor(getApplicationContext(),R.color.FCMIconColor))
                .setSmallIcon(getNotificationIcon())
                .setWhen(tsLong)
                .build());
        }
        else {
            Notification mNotification = new Notification.Builder(this)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setSmallIcon(getNotificationIcon())
                .setWhen(tsLong)
                .setSound(sound)
                .build();

            if (notificationManager != null) {
                notificationManager.notify(1, mNotification);
            }
        }
    }
}

/*
 * Handles Firebase Cloud Messaging. A refreshed token is stored in Session, where Contact can
 * later reveal it, and each incoming message becomes a single notification built from the keys of
 * its data payload. The "action" key picks the tap target: "1" opens a promo detail screen with a
 * back stack, "2" opens the in-app Browser at a path on the station site, and anything else opens
 * MainActivity. Every branch posts with the same notification ID 0, so a new message replaces the
 * one already shown.
 */
package radio.uniradio.com.stereo100;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FirebaseServiceMessaging extends FirebaseMessagingService {
    String TAG = "LGA";

    @Override
    public void onNewToken(String token) {
        Session session = Session.getInstance(getApplicationContext());
        Log.d(TAG, "Refreshed token");
        // Overwrites the stored ID each time Firebase issues a new token.
        session.setRegistrationID(token);
    }

    /**
     * Every notification joins this group and marks itself as its summary.
     */
    static final String GROUP_KEY_MESSAGES = "group_key_messages";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Session session = Session.getInstance(getApplicationContext());

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Any key absent from the payload yields null here. A null title or body leaves that text
        // blank, and a null summary shows no summary line.
        String summary = remoteMessage.getData().get("summary");
        String action = remoteMessage.getData().get("action");
        String dataTitle = remoteMessage.getData().get("title");
        String dataBody = remoteMessage.getData().get("body");
        String imgUrl = remoteMessage.getData().get("img");
        String sectionId = remoteMessage.getData().get("id");
        String endpoint = remoteMessage.getData().get("endpoint");

        Context thisContext = getBaseContext();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "13")
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("body"))
                .setSmallIcon(R.drawable.ic_stat_name)
                .setColor(ContextCompat.getColor(thisContext, R.color.primaryColor))
                .setAutoCancel(true).setLights(Color.RED, 3000, 3000).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setGroup(GROUP_KEY_MESSAGES)
                .setGroupSummary(true);

        // A message without an "img" key, or with an empty one, gets no large icon.
        if (imgUrl != null && imgUrl.length() > 0) {
            // The image is downloaded on the calling thread before the notification is posted. A
            // failed download returns null, which leaves no large icon.
            Bitmap theBitmap = getBitmapFromURL(imgUrl);
            mBuilder.setLargeIcon(theBitmap);
        }

        // The expanded view shows the full body and the summary line, instead of the single
        // truncated line of text.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(dataTitle);
        bigTextStyle.bigText(dataBody);
        bigTextStyle.setSummaryText(summary);
        mBuilder.setStyle(bigTextStyle);
        // The pattern waits 1000 ms, vibrates for 500 ms, then pauses for 1000 ms.
        mBuilder
                .setVibrate(new long[]{1000, 500, 1000})
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        int importance = NotificationCompat.PRIORITY_DEFAULT;
        mBuilder.setPriority(importance);

        // Because the ID remains unchanged, the existing notification is
        // updated.
        if ("1".equals(action)) {
            try {
                // Tapping opens PromoDetalle with "promo_id" set to the payload's "id";
                // SplashScreen sits beneath it, so going back lands there.
                Intent intent = new Intent(thisContext, SplashScreen.class);
                Intent intentPromo = new Intent(thisContext, PromoDetalle.class);
                intentPromo.putExtra("promo_id", sectionId);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(thisContext);
                stackBuilder.addParentStack(PromoDetalle.class);

                // Adds the Intent to the top of the stack
                stackBuilder.addNextIntent(intent);
                stackBuilder.addNextIntent(intentPromo);
                // Gets a PendingIntent containing the entire back stack

                PendingIntent resultPendingIntent =
                        stackBuilder.getPendingIntent(
                                0,
                                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                        );

                mBuilder.setContentIntent(resultPendingIntent);
                NotificationManager mNotifyMgr =
                        (NotificationManager) thisContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // Builds the notification and issues it.
                mNotifyMgr.notify(0, mBuilder.build());
            }catch(Exception e){

            }
        }else if("2".equals(action)){
            final Intent browserIntent = new Intent(thisContext,Browser.class);
            browserIntent.putExtra("title",dataTitle);
            // The payload's "endpoint" is appended to the site base as a path; the in-app Browser
            // receives both that URL and the title.
            browserIntent.putExtra("url","https://www.fm-station.example" + endpoint);
            PendingIntent resultBrowserPendingIntent = PendingIntent.getActivity(thisContext,0,browserIntent,PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultBrowserPendingIntent);
            NotificationManager mNotifyMgr = (NotificationManager) thisContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.notify(0, mBuilder.build());
        }else{
            final Intent mainIntent = new Intent(thisContext,MainActivity.class);
            // Unlike the other branches, this one passes no FLAG_UPDATE_CURRENT, since the intent
            // carries no extras to refresh.
            PendingIntent resultMainPendingIntent = PendingIntent.getActivity(thisContext,0,mainIntent,PendingIntent.FLAG_MUTABLE);
            mBuilder.setContentIntent(resultMainPendingIntent);
            NotificationManager mNotifyMgr = (NotificationManager) thisContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.notify(0, mBuilder.build());
        }
    }

    /**
     * Opens an HTTP connection and decodes the stream into a Bitmap on the calling thread. It
     * returns null on an IOException, and decodeStream also yields null when the bytes are not an
     * image.
     */
    public Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}

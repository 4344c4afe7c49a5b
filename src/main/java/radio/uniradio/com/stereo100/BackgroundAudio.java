/*
 * Runs playback as a started service in three steps: a start command builds the MediaPlayer and
 * prepares the session station's stream asynchronously, onPrepared starts it and moves the service
 * to the foreground with its notification, and onDestroy releases the player and removes the
 * notification. Every way out goes through stopPlayback, so the session is told before the service
 * stops itself. These ways out are the stop action, the end of the stream, a player error and a
 * failed setup.
 */
package radio.uniradio.com.stereo100;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Plays the station's stream in the background and keeps the playback notification (id 150,
 * channel "13") up while it plays. Its stop action, or the end of the stream, stops playback
 * through Session.stop, which the player fragment listens to.
 */
public class BackgroundAudio extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * The notification's stop action sends an intent with this action back to this same service,
     * so a tap arrives in onStartCommand.
     */
    static final String ACTION_STOP = "radio.uniradio.com.Stereo100.action.STOP";
    static final int NOTIFICATION_ID = 150;
    private MediaPlayer mediaPlayer;
    private Session session;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Fetched on every command, so stopPlayback has a session even when a stop intent is the
        // first command this instance gets.
        session = Session.getInstance(getApplicationContext());
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            stopPlayback();
        } else if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            // Any exception from setting the source or starting preparation ends playback the same
            // way a player error does.
            try {
                mediaPlayer.setDataSource(session.getEstacion().getStream());
                // Returns at once; playback begins only in onPrepared.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                stopPlayback();
            }
        }
        // A service the system kills is not recreated on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        // Targets this service with ACTION_STOP, so the button's tap comes back as a stop command.
        Intent stop = new Intent(this, BackgroundAudio.class).setAction(ACTION_STOP);
        Notification notification = new NotificationCompat.Builder(this, "13")
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(session.getEstacion().getSlogan())
                .setOngoing(true)
                .addAction(R.drawable.ic_stop_black_24dp, "Detener",
                        PendingIntent.getService(this, 0, stop, PendingIntent.FLAG_IMMUTABLE))
                .build();
        // From Android Q on, the media-playback service type is passed along; older versions take
        // no type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopPlayback();
        // Returning true marks the error as handled, so the player does not also call onCompletion
        // and stopPlayback runs once.
        return true;
    }

    private void stopPlayback() {
        // The session hears of the stop before stopSelf, which leads on to onDestroy.
        session.stop(this);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // The player is null when a stop command arrived before any play command.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopForeground(true);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}

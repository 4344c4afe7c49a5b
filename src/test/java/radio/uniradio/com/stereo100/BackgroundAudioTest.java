/*
 * Drives the player tab's play button through the real BackgroundAudio service under Robolectric.
 * The tap must request the service and flip the session and the icon, the prepared stream must
 * raise notification 150, and the notification's stop action must end playback and clear it. A
 * second case forces the session's device level below 23 to check that playback starts without a
 * permission step.
 */
package radio.uniradio.com.stereo100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class BackgroundAudioTest extends StationTestBase {

    @Test
    public void playStartsTheStreamWithItsNotificationAndTheBroadcastsReachThePlayer() throws Exception {
        // Registers this source with the shadow player so preparing it succeeds instead of
        // failing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://api.station.example/stream/stereo100.mp3"),
                new ShadowMediaPlayer.MediaInfo(-1, 0));
        // Granted beforehand so the tap plays at once rather than asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = main("0");
        ImageView fab = main.findViewById(R.id.fab);
        fab.performClick();
        // Robolectric only records the started service, so the test builds and runs it itself from
        // this intent.
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(BackgroundAudio.class.getName(), start.getComponent().getClassName());
        assertTrue(Session.getInstance(main).isPlaying());
        assertEquals(R.drawable.ic_stop_black_24dp, shadowOf(fab.getDrawable()).getCreatedFromResId());

        ServiceController<BackgroundAudio> service = Robolectric.buildService(BackgroundAudio.class, start).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Preparation is asynchronous, so the notification appears only after the looper has run
        // onPrepared.
        idleUntil(() -> shadowOf(notifications).getNotification(150) != null);
        Notification notification = shadowOf(notifications).getNotification(150);
        assertEquals("13", notification.getChannelId());

        // Delivers the action's own saved intent, the same one a tap would send, as start id 2.
        Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        service.withIntent(stop).startCommand(0, 2);
        idleUntil(() -> !Session.getInstance(main).isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, shadowOf(fab.getDrawable()).getCreatedFromResId());
        service.destroy();
        // onDestroy removes notification 150.
        assertNull(shadowOf(notifications).getNotification(150));

        // Leaving the player tab and coming back sets its view up again: one tap a broadcast still.
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Switching without animation makes each page change take effect before the next call.
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(0, false);
        Session.getInstance(main).play(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Session.getInstance(main).isPlaying());
    }

    @Test
    public void playStartsAtOnceBelowApi23WhereNoPermissionIsAsked() throws Exception {
        int api = Session.MyDeviceAPI;
        Session.MyDeviceAPI = 22;
        try {
            MainActivity main = main("0");
            main.findViewById(R.id.fab).performClick();
            assertTrue(Session.getInstance(main).isPlaying());
        } finally {
            // MyDeviceAPI is static, so it is restored even when an assertion fails and other
            // tests see the real value.
            Session.MyDeviceAPI = api;
        }
    }
}

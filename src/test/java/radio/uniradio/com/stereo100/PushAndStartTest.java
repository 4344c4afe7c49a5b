/*
 * Checks the start-up and push side of the app. It covers the stored theme that the application's
 * onCreate applies, and the messaging token that reaches the Contact form on the fifth tap of its
 * version text. It also checks how push messages choose the screen their notification opens, every
 * one posted under notification id 0 on channel 13.
 */
package radio.uniradio.com.stereo100;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushAndStartTest extends StationTestBase {

    @Test
    public void storedThemeIsAppliedAtStartAndLightIsTheDefault() {
        Stereo100 app = (Stereo100) RuntimeEnvironment.getApplication();
        // Without a stored "Tema" the app starts in light mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // commit writes synchronously, so the value is there when onCreate runs again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Tema", "MODE_NIGHT_YES").commit();
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void newTokenReachesSessionAndTheFormsFifthTapOnTheVersion() {
        // The token given here is the one the form shows after the fifth tap below.
        Robolectric.buildService(FirebaseServiceMessaging.class).create().get().onNewToken("token-123");
        Session.getInstance(RuntimeEnvironment.getApplication()).setPromo(false);
        Bundle extras = new Bundle();
        extras.putString("titulo", "");
        extras.putString("promo_id", "0");
        Contact contact = start(Contact.class, new Intent().putExtras(extras));
        TextView version = contact.findViewById(R.id.txtVersion);
        assertEquals("Versión 1.0", version.getText().toString());
        // Four taps on the version change nothing.
        for (int i = 0; i < 4; i++) {
            version.performClick();
        }
        assertEquals("", ((TextView) contact.findViewById(R.id.txtComments)).getText().toString());
        version.performClick();
        // The fifth tap puts the stored token into the comments field.
        assertEquals("token-123", ((TextView) contact.findViewById(R.id.txtComments)).getText().toString());
    }

    @Test
    public void pushMessagesOpenThePromotionTheSiteOrMain() {
        FirebaseServiceMessaging push = Robolectric.buildService(FirebaseServiceMessaging.class).create().get();
        NotificationManager notifications = (NotificationManager) push.getSystemService(Context.NOTIFICATION_SERVICE);

        // Action 1 with an id opens that promotion.
        push.onMessageReceived(message("1", "101", ""));
        Intent[] stack = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntents();
        Intent promo = stack[stack.length - 1];
        assertEquals(PromoDetalle.class.getName(), promo.getComponent().getClassName());
        assertEquals("101", promo.getStringExtra("promo_id"));
        // The content intent carries a back stack with MainActivity at the bottom, so back from
        // the promotion lands on the main screen.
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        // Messages share notification id 0, so the second replaces the first and its intent
        // carries id 102.
        push.onMessageReceived(message("1", "102", ""));
        stack = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntents();
        assertEquals("102", stack[stack.length - 1].getStringExtra("promo_id"));

        push.onMessageReceived(message("2", "", "/promociones"));
        // Action 2 opens the site page named by endpoint in Browser; the later of the two messages
        // is the one left showing.
        push.onMessageReceived(message("2", "", "/locutores"));
        Intent site = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(Browser.class.getName(), site.getComponent().getClassName());
        // The endpoint is appended to the site's base address.
        assertEquals("https://www.fm-station.example/locutores", site.getStringExtra("url"));

        Bundle noActionNorImage = new Bundle();
        noActionNorImage.putString("title", "Stereo 100");
        // A message with no action and no image opens MainActivity, on the same channel as
        // playback.
        push.onMessageReceived(new RemoteMessage(noActionNorImage));
        Intent main = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("13", shadowOf(notifications).getNotification(0).getChannelId());
    }

    private static RemoteMessage message(String action, String id, String endpoint) {
        Bundle data = new Bundle();
        data.putString("action", action);
        data.putString("id", id);
        data.putString("endpoint", endpoint);
        data.putString("title", "Stereo 100");
        data.putString("body", "Nueva promoción");
        data.putString("img", "");
        return new RemoteMessage(data);
    }
}

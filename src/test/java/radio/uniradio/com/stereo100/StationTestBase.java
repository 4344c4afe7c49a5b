package radio.uniradio.com.stereo100;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StationServer;

/** Starts the stand-in server and clears the app's singletons and the snackbar queue, which outlive a test. */
@RunWith(RobolectricTestRunner.class)
public abstract class StationTestBase {

    protected StationServer server;

    @Before
    public void startServer() throws Exception {
        server = StationServer.start();
        // Nulls each class's static field named singleton so the previous test's instance isn't
        // reused; a class without that field makes getDeclaredField throw NoSuchFieldException.
        for (Class<?> c : new Class<?>[]{Session.class, MyVolleySingleton.class}) {
            Field singleton = c.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        }
        // A snackbar left showing by the last test would hold back the next one until its own exit animation ends.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    /** Runs the main looper, 50 ms of its clock at a time, until the condition holds, while the server answers. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds: 50 s of looper clock and at least 10 s of real time before it times
        // out.
        for (int i = 0; i < 1000; i++) {
            // The condition is checked only after a round, so even one that already holds costs 50
            // ms of looper clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            // Real sleep lets threads outside the main looper, such as the server's, make
            // progress.
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the activity to start another one and returns its intent. */
    protected static Intent next(Activity activity) throws InterruptedException {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // peek leaves the intent queued and get removes it, so each call returns the next activity
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Loads the station through the splash, as the app starts, and opens MainActivity with the deep link extra given. */
    protected MainActivity main(String deeplink) throws InterruptedException {
        SplashScreen splash = start(SplashScreen.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.fm-station.example/stereo100/inicio")));
        // Overwrites whatever deeplink extra the splash set for its own link.
        Intent intent = next(splash).putExtra("deeplink", deeplink);
        return start(MainActivity.class, intent);
    }

    protected static String dialogMessage() throws InterruptedException {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected static String snackbarText(Activity activity) throws InterruptedException {
        idleUntil(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }
}

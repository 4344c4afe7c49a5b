package radio.uniradio.com.stereo100;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StationServer;

/** Starts the stand-in server and clears the app's singletons, which outlive a test. */
@RunWith(RobolectricTestRunner.class)
public abstract class StationTestBase {

    protected StationServer server;

    @Before
    public void startServer() throws Exception {
        server = StationServer.start();
        for (Class<?> c : new Class<?>[]{Session.class, MyVolleySingleton.class}) {
            Field singleton = c.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds, while Volley answers on its own threads. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Loads the station through the splash, as the app does at start, and returns MainActivity's intent. */
    protected Intent splash(Intent intent) throws InterruptedException {
        SplashScreen splash = start(SplashScreen.class, intent);
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null || splash.isFinishing()
                || Session.getInstance(splash).getEstacion() != null && !server.station.has("ads"));
        return shadowOf(splash).getNextStartedActivity();
    }
}

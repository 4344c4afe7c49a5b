package radio.uniradio.com.stereo100;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

public class SplashScreenTest extends StationTestBase {

    @Test
    public void withoutAdsStoresTheStationAndOpensMainAfterItsDelay() throws Exception {
        server.station.remove("ads");
        SplashScreen splash = start(SplashScreen.class, new Intent(Intent.ACTION_MAIN));
        idleUntil(() -> Session.getInstance(splash).getEstacion() != null);
        assertEquals("La estación de la frontera", Session.getInstance(splash).getEstacion().getSlogan());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}

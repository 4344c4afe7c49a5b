/*
 * Drives SplashScreen under Robolectric against the station server that StationTestBase restarts
 * before each test, changing the served station JSON to steer each run: the ad-free hop to
 * MainActivity, the splash ad, deep links, the offline dialog and the two error dialogs. Each test
 * starts the activity with start() and then waits with idleUntil, next or dialogMessage, because
 * the station arrives over the network while the main looper's clock is being advanced.
 */
package radio.uniradio.com.stereo100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SplashScreenTest extends StationTestBase {

    private final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Test
    public void withoutAdsStoresTheStationAndOpensMainAfterItsDelay() throws Exception {
        // Without the "ads" key the splash has no ad to show, so it goes on to MainActivity by
        // itself once its delay has run on the advanced clock, and it stores the parsed station in
        // the session before that.
        server.station.remove("ads");
        SplashScreen splash = start(SplashScreen.class, launcher);
        idleUntil(() -> Session.getInstance(splash).getEstacion() != null);
        assertEquals("La estación de la frontera", Session.getInstance(splash).getEstacion().getSlogan());
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashAdShowsItsImageOpensItsUrlAndNextOpensMain() throws Exception {
        SplashScreen splash = start(SplashScreen.class, launcher);
        idleUntil(() -> splash.findViewById(R.id.layoutSplash).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.image).getVisibility());
        ImageView ad = splash.findViewById(R.id.splash_ad);
        // The ad image is fetched from the server, which answers every /img/ path with a PNG, so
        // the click has to wait until the image is set or there would be nothing loaded to tap.
        idleUntil(() -> ad.getDrawable() != null);
        ad.performClick();
        assertEquals("https://www.fm-station.example/promociones", shadowOf(splash).getNextStartedActivity().getDataString());
        splash.findViewById(R.id.fabNext).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deepLinkOpensMainAtOnceWithItsIndex() throws Exception {
        SplashScreen splash = start(SplashScreen.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.fm-station.example/stereo100/locutores")));
        // Worked cases: the locutores path gives the index "2", the promotion path keeps only
        // "101-" of "101-boletos", and the bare station path gives an empty extra rather than
        // none.
        assertEquals("2", next(splash).getStringExtra("deeplink"));
        splash = start(SplashScreen.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.fm-station.example/stereo100/secciones/promociones/101-boletos")));
        assertEquals("101-", next(splash).getStringExtra("deeplink"));
        splash = start(SplashScreen.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.fm-station.example/stereo100")));
        assertEquals("", next(splash).getStringExtra("deeplink"));
    }

    @Test
    public void offlineDialogClosesTheApp() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash's connectivity check see the device as offline,
        // so it shows the dialog before making any request.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreen splash = start(SplashScreen.class, launcher);
        assertEquals("Sin conexión a Internet", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(splash::isFinishing);
    }

    @Test
    public void failedRequestAndBadAnswerEachShowTheirDialog() throws Exception {
        // Without "slogan" the server still answers 200, so this dialog comes from reading the
        // answer, not from the request.
        server.station.remove("slogan");
        start(SplashScreen.class, launcher);
        assertEquals("Error al procesar la respuesta del servidor", dialogMessage());
        // Drops the first dialog, since otherwise dialogMessage would find it as the latest one
        // and return its text again at once.
        ShadowDialog.reset();
        // With no station the server's bytes(null) throws, its catch answers 500, and the app
        // shows that as a failed request.
        server.station = null;
        start(SplashScreen.class, launcher);
        assertEquals("No se pudo conectar al servidor.", dialogMessage());
    }
}

/*
 * Exercises the main screen against the stub station server. It covers deep links that choose a
 * tab or open a promotion, the schedule menu entry, the hosts and promotions lists with
 * pull-to-refresh, the player's on-air data, the restart path after process death, and the in-app
 * browser. Network answers arrive asynchronously, so checks that depend on them wait with
 * idleUntil rather than asserting at once.
 */
package radio.uniradio.com.stereo100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends StationTestBase {

    @Test
    public void deepLinkChoosesTheTabOrOpensThePromotion() throws Exception {
        // A tab index selects that tab and starts no other screen.
        MainActivity main = main("2");
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A value that is not a tab index lands on the promotions tab and opens that promotion's
        // detail with the same id.
        main = start(MainActivity.class, new Intent().putExtra("deeplink", "101"));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        Intent detalle = shadowOf(main).getNextStartedActivity();
        assertEquals(PromoDetalle.class.getName(), detalle.getComponent().getClassName());
        assertEquals("101", detalle.getStringExtra("promo_id"));
    }

    @Test
    public void scheduleEntryOpensProgramacionWithItsImage() throws Exception {
        // An empty deep link leaves the default tab in place.
        MainActivity main = main("");
        shadowOf(main).clickMenuItem(R.id.action_programacion);
        Programacion programacion = start(Programacion.class, next(main));
        NetworkImageView image = programacion.findViewById(R.id.imgProg);
        // The image loads through the network image loader, so the check waits until some drawable
        // is set.
        idleUntil(() -> image.getDrawable() != null);
    }

    @Test
    public void hostsTabOpensOnlyAHostWithTextAndDetalleLocutorShowsIt() throws Exception {
        MainActivity main = main("2");
        RecyclerView list = main.findViewById(R.id.RecView2);
        // The stub station has two hosts; the second has no text, so tapping it opens nothing.
        idleUntil(() -> list.getChildCount() == 2);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        DetalleLocutor detalle = start(DetalleLocutor.class, shadowOf(main).getNextStartedActivity());
        assertEquals("Ana López", ((TextView) detalle.findViewById(R.id.lname)).getText().toString());
        // Compared as plain text after HTML conversion, so the spans from the bold tag don't
        // matter.
        assertEquals(Html.fromHtml("<p>Ana conduce <b>Despierta con Stereo 100</b> de lunes a viernes.</p>").toString(),
                ((TextView) detalle.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void promosTabListsRefreshesAndOpensAPromotion() throws Exception {
        MainActivity main = main("1");
        RecyclerView list = main.findViewById(R.id.RecView1);
        // Waits for both stub promotions to be laid out before reading the second row's title.
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals("Participa por una cena para cuatro personas",
                ((TextView) list.getChildAt(1).findViewById(R.id.tituloPromo)).getText().toString());

        // The first promotion is removed on the server side, so only the pull can bring the list
        // down to one.
        server.station.getJSONArray("promociones").remove(0);
        refresh(main.findViewById(R.id.swipeContainerp));
        idleUntil(() -> list.getAdapter().getItemCount() == 1);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detalle = shadowOf(main).getNextStartedActivity();
        assertEquals(PromoDetalle.class.getName(), detalle.getComponent().getClassName());
        // Rows pass "0" as promo_id, which PromoDetalle reads as a list position; the remaining
        // promotion now sits at position 0.
        assertEquals("0", detalle.getStringExtra("promo_id"));
    }

    @Test
    public void promosTabShowsTheEmptyMessageWithoutPromotions() throws Exception {
        // A JSON null for the promotions shows the empty message instead of the list.
        server.station.put("promociones", JSONObject.NULL);
        MainActivity main = main("1");
        assertEquals(View.VISIBLE, main.findViewById(R.id.sectionInfo_msj).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.RecView1).getVisibility());
    }

    @Test
    public void playerShowsOnAirDataAndPullToRefreshReloadsIt() throws Exception {
        MainActivity main = main("0");
        TextView title = main.findViewById(R.id.player_title);
        assertEquals("Despierta con Stereo 100", title.getText().toString());
        assertEquals("La estación de la frontera", ((TextView) main.findViewById(R.id.player_subtitle)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adbanner).getVisibility());

        // Changed on the server so the new title can only come from the reload.
        server.station.getJSONObject("alaire").put("event_nm", "Tarde de éxitos");
        refresh(main.findViewById(R.id.swipeContainer));
        idleUntil(() -> title.getText().toString().equals("Tarde de éxitos"));

        // The user pulls and leaves before the answer arrives.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("deeplink", "0")).setup();
        refresh(again.get().findViewById(R.id.swipeContainer));
        again.pause().stop().destroy();
        JSONObject alaire = Session.getInstance(main).getEstacion().getAlaire();
        // Comparing by reference waits for a new on-air object in the session, which shows the
        // answer is still stored after its screen was destroyed.
        idleUntil(() -> Session.getInstance(main).getEstacion().getAlaire() != alaire);
    }

    @Test
    public void restoredAfterTheProcessWasKilledItLoadsTheStationAgain() throws Exception {
        main("2");
        // A second instance is set up only to produce a saved state bundle.
        ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("deeplink", "2")).setup();
        Bundle state = new Bundle();
        before.saveInstanceState(state);
        // The process is killed: its static fields are gone with it.
        startServer();
        // Clearing these statics, with a fresh server, leaves no station loaded, so the restored
        // activity has to send the user to the splash.
        player.session = null;
        promos.session = null;
        locutores.session = null;
        // Creating from the bundle mimics the system restoring the screen; it must start
        // SplashScreen and finish instead of building its tabs.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("deeplink", "2")).create(state).get();
        assertEquals(SplashScreen.class.getName(), shadowOf(restored).getNextStartedActivity().getComponent().getClassName());
        assertTrue(restored.isFinishing());
    }

    @Test
    public void browserShowsItsTitleAndLoadsItsUrl() {
        Bundle extras = new Bundle();
        extras.putString("url", "https://www.fm-station.example/anunciantes");
        extras.putString("title", "Regresar a Stereo 100");
        Browser browser = start(Browser.class, new Intent().putExtras(extras));
        assertEquals("Regresar a Stereo 100", browser.getSupportActionBar().getTitle());
        // The shadow WebView records the URL passed to loadUrl.
        assertEquals("https://www.fm-station.example/anunciantes",
                shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** Plays the user's pull: SwipeRefreshLayout calls its listener when the pull is released. */
    static void refresh(androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe) throws Exception {
        // The listener sits in a private field with no public getter; if the library renames it,
        // getDeclaredField throws NoSuchFieldException.
        java.lang.reflect.Field listener = swipe.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}

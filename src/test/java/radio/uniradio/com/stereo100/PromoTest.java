/*
 * Covers the promotion flow, from PromoDetalle opened by list position or by id, and its failure
 * message, to the contact link that opens the Contact form until the promotion is marked
 * registered. It checks the form's required fields in general and registration modes and the birth
 * date format. Sending is tried with success, with a repeat and with no server, and ends at the
 * PromoRegistered confirmation. Session.setPromo switches the form between its two modes before
 * each start.
 */
package radio.uniradio.com.stereo100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.StationServer;

public class PromoTest extends StationTestBase {

    /**
     * Extras for PromoDetalle: promo_id "0" takes the promotion at position from the loaded list,
     * while another id is fetched from the server.
     */
    private static Intent promo(String promoId, int position) {
        Bundle extras = new Bundle();
        extras.putString("promo_id", promoId);
        extras.putInt("position", position);
        return new Intent().putExtras(extras);
    }

    /**
     * Extras for Contact: the promotion's title and its id.
     */
    private static Intent form(String titulo, String promoId) {
        Bundle extras = new Bundle();
        extras.putString("titulo", titulo);
        extras.putString("promo_id", promoId);
        return new Intent().putExtras(extras);
    }

    /**
     * Fills the three fields that every mode needs and taps send; comments stay empty.
     */
    private static void fill(Contact contact, String name, String email, String phone) {
        ((TextView) contact.findViewById(R.id.txtName)).setText(name);
        ((TextView) contact.findViewById(R.id.txtEmail)).setText(email);
        ((TextView) contact.findViewById(R.id.txtPhone)).setText(phone);
        contact.findViewById(R.id.fabSend).performClick();
    }

    @Test
    public void detailByListPositionAndById() throws Exception {
        // Opened first so the station's promotions are loaded for the lookup by position below.
        main("1");
        // Position 1 is the second promotion; its id, 102, shows up in the body URL.
        PromoDetalle detalle = start(PromoDetalle.class, promo("0", 1));
        NetworkImageView header = detalle.findViewById(R.id.aImg);
        idleUntil(() -> header.getDrawable() != null);
        assertEquals("Cena navideña", ((CollapsingToolbarLayout) detalle.findViewById(R.id.ctlLayout)).getTitle().toString());
        assertEquals("https://api.uniradioserver.com/streaming/promociones/detalle/stereo100/102/ui",
                shadowOf((WebView) detalle.findViewById(R.id.wvPromoBody)).getLastLoadedUrl());

        PromoDetalle byId = start(PromoDetalle.class, promo("101", 0));
        // Fetched by id, so the title arrives only after the server answers.
        idleUntil(() -> "Boletos para el concierto".contentEquals(((CollapsingToolbarLayout) byId.findViewById(R.id.ctlLayout)).getTitle()));
        assertEquals("https://api.uniradioserver.com/streaming/promociones/detalle/stereo100/101/ui",
                shadowOf((WebView) byId.findViewById(R.id.wvPromoBody)).getLastLoadedUrl());
    }

    @Test
    public void aPromotionThatFailsToLoadSaysSoAndSharesNothing() throws Exception {
        // The stub server has no promotion 999, so the detail stays empty.
        PromoDetalle missing = start(PromoDetalle.class, promo("999", 0));
        missing.findViewById(R.id.fabShare).performClick();
        // With nothing loaded, share starts no activity and the error dialog shows instead.
        assertNull(shadowOf(missing).getNextStartedActivity());
        assertEquals("No se pudo cargar la promoción.", dialogMessage());
    }

    @Test
    public void contactLinkOpensTheFormUntilRegistered() throws Exception {
        main("1");
        PromoDetalle detalle = start(PromoDetalle.class, promo("0", 0));
        WebView page = detalle.findViewById(R.id.wvPromoBody);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "ui://contact");
        Intent form = shadowOf(detalle).getNextStartedActivity();
        assertEquals(Contact.class.getName(), form.getComponent().getClassName());
        assertEquals("101", form.getStringExtra("promo_id"));
        assertTrue(Session.getInstance(detalle).getPromo());

        ContentValues row = new ContentValues();
        row.put("id", "101");
        // A row holding the promotion's id in promosRegistradas is what marks it as registered.
        Session.getInstance(detalle).getDatabaseInstance().insert("promosRegistradas", null, row);
        PromoDetalle again = start(PromoDetalle.class, promo("0", 0));
        page = again.findViewById(R.id.wvPromoBody);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "ui://contact");
        // Now the link only shows the snackbar and starts no form.
        assertEquals("Tus datos ya han sido registrados", snackbarText(again));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void requiredFieldErrorsInBothModes() {
        // Outside a promotion the general contact form requires all four fields, comments
        // included.
        Session.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setPromo(false);
        Contact contact = start(Contact.class, form("", "0"));
        contact.findViewById(R.id.fabSend).performClick();
        assertEquals("Nombre requerido", ((TextInputLayout) contact.findViewById(R.id.txtNameLayout)).getError());
        assertEquals("Email requerido", ((TextInputLayout) contact.findViewById(R.id.txtEmailLayout)).getError());
        assertEquals("Teléfono requerido", ((TextInputLayout) contact.findViewById(R.id.txtPhoneLayout)).getError());
        assertEquals("Comentarios requeridos", ((TextInputLayout) contact.findViewById(R.id.txtCommentsLayout)).getError());

        Session.getInstance(contact).setPromo(true);
        // In registration mode comments are not required: with the name filled, only the email
        // error remains among those checked.
        Contact registro = start(Contact.class, form("Cena navideña", "102"));
        fill(registro, "Ana", "", "");
        assertNull(((TextInputLayout) registro.findViewById(R.id.txtNameLayout)).getError());
        assertEquals("Email requerido", ((TextInputLayout) registro.findViewById(R.id.txtEmailLayout)).getError());
        assertNull(((TextInputLayout) registro.findViewById(R.id.txtCommentsLayout)).getError());
    }

    @Test
    public void birthDateConversionAndItsDefault() {
        Contact contact = new Contact();
        // Day/month/year input becomes year-month-day, and an empty date falls back to 1990-01-01.
        assertEquals("1990-12-25", contact.getFechaRaw("25/12/1990"));
        assertEquals("1990-01-01", contact.getFechaRaw(""));
    }

    @Test
    public void registrationPostsStoresAndConfirmsThenARepeatShowsTheServerError() throws Exception {
        main("1");
        Session.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setPromo(true);
        Contact contact = start(Contact.class, form("Cena navideña", "102"));
        fill(contact, "Ana", "ana@example.com", "6640000000");
        Intent confirmation = next(contact);
        assertEquals(PromoRegistered.class.getName(), confirmation.getComponent().getClassName());
        assertEquals("Gracias Ana, quedaste registrado en Cena navideña", confirmation.getStringExtra("msg"));
        // A successful send also stores id 102 in promosRegistradas.
        assertTrue(Session.getInstance(contact).getDatabaseInstance()
                .rawQuery("SELECT * FROM promosRegistradas WHERE id = 102", null).moveToFirst());

        Contact repeat = start(Contact.class, form("Cena navideña", "102"));
        fill(repeat, "Ana", "ana@example.com", "6640000000");
        // Registering the same promotion again shows the server's refusal in a snackbar.
        assertEquals("Ya estás registrado en esta promoción", snackbarText(repeat));
    }

    @Test
    public void aFailedSendSaysSoAndTheFormCanBeSentAgain() throws Exception {
        Session.getInstance(RuntimeEnvironment.getApplication()).setPromo(false);
        Contact contact = start(Contact.class, form("", "0"));
        ((TextView) contact.findViewById(R.id.txtComments)).setText("Hola");
        // With the stub server down the send fails.
        StationServer.stop();
        fill(contact, "Ana", "ana@example.com", "6640000000");
        assertEquals("No se pudo conectar al servidor.", snackbarText(contact));
        // The send button is enabled again so the form can be sent once more.
        assertTrue(contact.findViewById(R.id.fabSend).isEnabled());
    }

    @Test
    public void confirmationShowsItsMessageAndClosesOnItsButton() {
        Bundle extras = new Bundle();
        extras.putString("msg", "Gracias Ana");
        PromoRegistered registered = start(PromoRegistered.class, new Intent().putExtras(extras));
        assertEquals("Gracias Ana", ((TextView) registered.findViewById(R.id.tvMensaje)).getText().toString());
        registered.findViewById(R.id.boton).performClick();
        // The button finishes the confirmation screen.
        assertTrue(registered.isFinishing());
    }
}

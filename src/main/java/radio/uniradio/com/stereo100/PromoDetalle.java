/*
 * Shows one promotion in detail: a header image sized to the screen, a collapsing title, the
 * promotion's body page in a WebView, and a share button. The promotion JSON comes from the
 * station list held by Session when the caller passes promo_id "0" with a list position, or
 * otherwise from a network request keyed by promo_id. Either way, set_webview runs only after
 * promo is filled. It loads the body page and intercepts every link that page opens, turning share
 * links into intents and the contact link into the registration form. Failures and lack of
 * connection end in showClosingNotice.
 */
package radio.uniradio.com.stereo100;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoDetalle extends AppCompatActivity {

    private Session session;
    /**
     * Starts as the id from the intent; when that is "0" it is replaced by the list item's
     * sectionInfo_id, so the contact branch and isRegistrado see the real id.
     */
    private String promo_id;
    /**
     * Stays null until it is read from the list or from the network response; the share button and
     * the link handler both read it.
     */
    private JSONObject promo;
    private NetworkImageView photo;
    private ImageLoader imageLoader;
    private WebView myWebView;
    private CollapsingToolbarLayout ctlLayout;
    private AppBarLayout abl;
    private Estacion estacion;
    /**
     * Filled by set_webview from promo; sectionInfo_nm is later passed as the title to the contact
     * form.
     */
    String sectionInfo_id;
    String sectionInfo_nm;
    String img;

    /**
     * Shared database handle from Session, read here only by isRegistrado.
     */
    private SQLiteDatabase db;

    // Obtain the FirebaseAnalytics instance.
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = Session.getInstance(getApplicationContext());
        db = session.getDatabaseInstance();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_promo_detalle);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Obtener promo desde la lista
        Bundle extras = getIntent().getExtras();
        // position only matters when promo_id is "0", where it indexes the promotion array of the
        // station held by Session.
        int position = extras.getInt("position");
        promo_id = extras.getString("promo_id");

        try {

            photo = findViewById(R.id.aImg);

            // Base header size scaled by screen density; the branches below keep the ratio of w to
            // h while fitting the screen.
            float w = 615.0f * session.getDensity();
            float h = 345.0f * session.getDensity();

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;

            // Portrait fills the full screen width at the same ratio. For example, density 3 gives
            // 1845x1035, and on a 1080 px wide screen h = 1080 / (1845/1035) ≈ 605 and w = 1080.
            if(height>width){
                h = width / (w/h);
                w = width;
            }
            else{
                // Landscape caps the height at half the screen height (integer division), scaling
                // the width by the same ratio. For example, 1845x1035 on a 1080 px tall screen
                // becomes about 962x540. A header already short enough is left unchanged.
                if(h>(height/2)){
                    w = (w / h) * (height / 2);
                    h = height / 2;
                }
            }

            photo.getLayoutParams().width = (int)w;
            photo.getLayoutParams().height = (int)h;
            // The layout params were changed in place, so a new layout pass is requested for the
            // new size to take effect.
            photo.requestLayout();

            imageLoader = MyVolleySingleton.getInstance(this.getBaseContext()).getImageLoader();

            myWebView = findViewById(R.id.wvPromoBody);

            ctlLayout = findViewById(R.id.ctlLayout);
            ctlLayout.setExpandedTitleTextAppearance(android.R.style.TextAppearance_Small);

            abl = findViewById(R.id.appbarLayout);

            abl.setExpanded(true);

            // Local path: the promotion is already in the station list, so it is read
            // synchronously and its sectionInfo_id replaces "0".
            if(promo_id.equals("0")){

                promo = session.getEstacion().getPromociones().getJSONObject(position);
                promo_id = promo.get("sectionInfo_id").toString();

                set_webview();


            }
            else{

                // Remote path: the response must hold a "promociones" array whose first entry is
                // this promotion. It is kept in a new Estacion, leaving the one in Session
                // untouched.
                ApiRequest api_request = new ApiRequest(getApplicationContext(),"https://api.uniradioserver.com/streaming/promociones/promocion/stereo100/"+promo_id+"/ui");
                estacion = new Estacion();
                estacion.setPromociones(null);

                api_request.execute(new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {
                        try{


                            // A missing or empty array throws here, as does any failure inside
                            // set_webview, and each ends in the closing notice.
                            estacion.setPromociones(response.getJSONArray("promociones"));

                            promo = estacion.getPromociones().getJSONObject(0);



                            set_webview();


                        }catch(Exception e){
                            showClosingNotice("No se pudo cargar la promoción.");
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors close the screen through the same notice as parse errors.
                        showClosingNotice("No se pudo cargar la promoción.");
                    }
                });
            }

        }catch (JSONException e) {

        }

        FloatingActionButton fab = findViewById(R.id.fabShare);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the promotion has loaded there is nothing to share.
                if (promo == null) {
                    return;
                }

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The subject is the app's domain string; the text is the promotion's name and
                // link joined by " : ".
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_domain));

                try {
                    share.putExtra(Intent.EXTRA_TEXT, promo.get("sectionInfo_nm").toString() + " : " + promo.get("sectionInfo_url").toString());
                }catch(JSONException e){}

                startActivity(Intent.createChooser(share, "Compartir"));

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen view every time the screen returns to the foreground, not only on first
        // creation.
        session.sendScreenImageName(mFirebaseAnalytics,"Promocion Detalle","PromoDetalle");
    }

    private void set_webview() {

        String ui_uri = "";

        // Connectivity is checked on each call; without it, the else branch hides the page and
        // closes the screen, so nothing below runs.
        if(session.isConnected()) {

            try {

                img = promo.get("img").toString();
                sectionInfo_nm = promo.get("sectionInfo_nm").toString();
                sectionInfo_id = promo.get("sectionInfo_id").toString();

                // The body page is addressed by the sectionInfo_id read from promo, which may
                // differ from the id the list path started with.
                ui_uri = "https://api.uniradioserver.com/streaming/promociones/detalle/stereo100/"+sectionInfo_id+"/ui";

                // Volley's image loader fetches the header image into the view sized in onCreate.
                photo.setImageUrl(img, imageLoader);
                ctlLayout.setTitle(sectionInfo_nm);

            } catch (JSONException e) {

            }

            WebViewClient mWebViewClient = new WebViewClient() {

                // Every link the page opens lands here, and each branch ends in returning true, so
                // the WebView itself never navigates away from the promotion page.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    String promo_url = "";

                    try {
                        // Text shared by the share branches: the promotion's name and link joined
                        // by " : ".
                        promo_url = promo.get("sectionInfo_nm").toString() + " : " + promo.get("sectionInfo_url").toString();
                    }catch (JSONException e) {}

                    // The checks use contains and run in this order, so a link matching several
                    // patterns takes the first branch that fits.
                    if (url.contains("mailto:")) {
                        // An email link becomes a chooser of email apps carrying the promotion
                        // text, instead of opening the address from the page.
                        ShareCompat.IntentBuilder shareCompat = ShareCompat.IntentBuilder.from(PromoDetalle.this)
                                .setType("message/rfc822")
                                .setSubject(getResources().getString(R.string.app_name));

                        try {
                            shareCompat.setChooserTitle(promo.get("sectionInfo_nm").toString()).setText(promo_url);
                        }
                        catch(JSONException e) {}

                        shareCompat.startChooser();
                    }
                    else if(url.contains("twitter.com/intent") || url.contains("pinterest.com")){

                        // These sharer links are handed as-is to whatever app handles them.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                    else if(url.contains("facebook.com/sharer")) {
                        // Shares through the app whose package is checked below. getPackageInfo
                        // throws when it is not installed, and the catch then opens the sharer
                        // link itself.
                        PackageManager pm = getPackageManager();
                        try {
                            Intent waIntent = new Intent(Intent.ACTION_SEND);
                            waIntent.setType("text/plain");

                            pm.getPackageInfo("com.facebook.katana", PackageManager.GET_META_DATA);
                            //Check if package exists or not. If not then code
                            //in catch block will be called
                            waIntent.setPackage("com.facebook.katana");

                            waIntent.putExtra(Intent.EXTRA_TEXT, promo_url);
                            startActivity(waIntent);
                        } catch (PackageManager.NameNotFoundException e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                    }
                    else if(url.contains("whatsapp:")) {
                        // Same check as above, but when the package is missing only a snackbar
                        // message is shown and nothing is opened.
                        PackageManager pm = getPackageManager();
                        try {
                            Intent waIntent = new Intent(Intent.ACTION_SEND);
                            waIntent.setType("text/plain");

                            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                            //Check if package exists or not. If not then code
                            //in catch block will be called
                            waIntent.setPackage("com.whatsapp");

                            waIntent.putExtra(Intent.EXTRA_TEXT, promo_url);
                            startActivity(Intent.createChooser(waIntent, "Compartir con"));

                        } catch (PackageManager.NameNotFoundException e) {
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.clMain), "Whatsapp no disponible", Snackbar.LENGTH_LONG)
                                    .setActionTextColor(Color.RED)
                                    .setAction("Ok", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    });

                            snackbar.show();
                        }
                    }
                    else if (url.contains("ui://contact")) {
                        // Contact link: flags in Session that the next screen comes from a
                        // promotion, and passes along the title and the resolved promo_id.
                        session.setPromo(true);
                        Bundle bundle = new Bundle();
                        bundle.putString("titulo", sectionInfo_nm);
                        bundle.putString("promo_id", promo_id);
                        Intent intent = new Intent(PromoDetalle.this, Contact.class);
                        intent.putExtras(bundle);
                        // Only an id not yet in promosRegistradas opens the form. This screen
                        // finishes first so it is not left behind the form.
                        if(!isRegistrado(promo_id)) {
                            finish();
                            startActivity(intent);
                        }
                        else{
                            // Already registered: the message is shown and the screen closes once
                            // the snackbar is dismissed, whether by timeout or by the button.
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.clMain), "Tus datos ya han sido registrados", Snackbar.LENGTH_LONG)
                                    .setActionTextColor(Color.RED)
                                    .setAction("Ok", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    })

                                    .setCallback(new Snackbar.Callback(){
                                        @Override
                                        public void onDismissed(Snackbar snackbar, int event){
                                            super.onDismissed(snackbar, event);
                                            finish();
                                        }
                                    });

                            snackbar.show();
                        }
                    } else {

                        // Any other link opens in the app's own Browser screen, whose title text
                        // offers the way back to the promotion.
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        bundle.putString("title", "Regresar a la promoción");
                        Intent intent = new Intent(PromoDetalle.this, Browser.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    return true;

                }

                @Override
                public void onPageFinished(WebView view, String url) {

                }
            };

            myWebView.loadUrl(ui_uri);

            myWebView.setWebViewClient(mWebViewClient);

            WebSettings settings = myWebView.getSettings();

            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);


            // Masking keeps only the night bits of uiMode, so the switch sees exactly one of the
            // three night constants.
            int nightModeFlags =
                    PromoDetalle.this.getResources().getConfiguration().uiMode &
                            Configuration.UI_MODE_NIGHT_MASK;
            Log.d("LGA","NMF"+nightModeFlags);

            switch (nightModeFlags) {
                case Configuration.UI_MODE_NIGHT_NO:
                    break;

                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    break;

                // In dark mode, Android 13 and later use algorithmic darkening and earlier
                // versions use force dark, each only when the WebView reports support; otherwise
                // the page stays light.
                case Configuration.UI_MODE_NIGHT_YES:
                    Log.d("LGA","NM");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
                            Log.d("LGA", "ALGORITHMIC_DARKENING supported");
                            WebSettingsCompat.setAlgorithmicDarkeningAllowed(myWebView.getSettings(), true);
                        }
                    }
                    else if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                        Log.d("LGA", "FD supported");
                        WebSettingsCompat.setForceDark(myWebView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                    }
                    else{
                        Log.d("LGA", "FD NOT supported");
                    }
                    break;
            }

        }else{

            myWebView.setVisibility(View.GONE);
            showClosingNotice("No hay conexión a internet.");
        }
    }

    /**
     * Shows the message in a dialog that closes the activity once it is accepted: used when the
     * device is offline and when the promotion could not be fetched or read.
     */
    private void showClosingNotice(String message) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(PromoDetalle.this);
        builder.setTitle(getResources().getString(R.string.app_domain))
                .setMessage(message)
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        builder.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow, enabled in onCreate, behaves like the back button.
        if (id == android.R.id.home) {

            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when the table holds at least one row with this id. The id is bound as a query
     * argument, and the cursor is closed before returning.
     */
    private boolean isRegistrado(String promoID) {

        String selectQuery = "SELECT * from promosRegistradas where id = ?";

        boolean isRegistrado = false;

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(promoID)});

        if (c.moveToFirst()) {
            isRegistrado = true;
        }
        c.close();

        return isRegistrado;
    }
}

/*
 * Shows a splash screen while it fetches the station info with a Volley GET, builds an Estacion
 * from the reply and stores it in the session. It then opens MainActivity in one of three ways: a
 * timer (1 s behind the fading logo, 10 s behind an ad image), a tap on either Next control, or at
 * once with a "deeplink" section index when the app was opened from a link. Both the timers and
 * quit_splash share myHandler and runnable, so any exit first cancels the pending timer. On API 26
 * and up it also registers a notification channel. No connection, a failed request or a malformed
 * reply each show a dialog whose button closes the activity.
 */
package radio.uniradio.com.stereo100;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {

    /**
     * Delay in milliseconds before the timer leaves a logo-only splash; the ad splash uses its own
     * fixed 10000.
     */
    private static int SPLASH_TIME_OUT = 1000;

    ImageView logo,splash;


    Animation animacion;
    private Session session;
    LinearLayout ls;
    LinearLayout llNext;
    private Button fabNext;
    /**
     * Static because they are filled from the reply and read later by the ad image's click
     * listener.
     */
    static String splash_src, splash_url;
    /**
     * Set in get_data only when the launch intent is ACTION_VIEW with data; it skips the timed
     * splash and sends the user straight on with a section index.
     */
    boolean deeplink;
    private Handler myHandler;
    private Runnable runnable;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Passed as the "deeplink" extra; stays empty when the link names no known section.
     */
    String index="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, the order the androidx splash screen
        // API expects.
        androidx.core.splashscreen.SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Notification channels exist only from API 26 (O), so older devices skip the whole block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri sonido= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            String channelId = "13";
            CharSequence channelName = "Radio Onda 99.9";
            String channelDescription = "Notificaciones Radio Onda 99.9";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableLights(true);
            notificationChannel.setImportance(importance);
            notificationChannel.setLightColor(Color.RED);
            // Vibration pattern: wait 0 ms, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);

            AudioAttributes att = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            // The attributes mark the default notification sound as a notification, not as media.
            notificationChannel.setSound(sonido,att);
            mNotificationManager.createNotificationChannel(notificationChannel);

        }

        session =  Session.getInstance(getApplicationContext());


        logo = findViewById(R.id.image);
        splash = findViewById(R.id.splash_ad);
        ls = findViewById(R.id.layoutSplash);
        llNext = findViewById(R.id.btnNext);
        fabNext = findViewById(R.id.fabNext);
        // A Handler built with no Looper binds to the thread running onCreate, the main thread, so
        // the runnable touches views safely.
        myHandler = new Handler();
        // This single instance is what both postDelayed and removeCallbacks use; a new Runnable
        // elsewhere could not be cancelled.
        runnable = new Runnable() {
            @Override
            public void run() {
                quit_splash();
            }
        };
        //btn
        llNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit_splash();

            }
        });

        fabNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit_splash();

            }
        });

        // The station info is fetched only when the session reports a connection; otherwise the
        // logo is shown with a dialog that closes the activity.
        if(session.isConnected()) {

            get_data();

        }
        else{
            logo.setVisibility(View.VISIBLE);
            new AlertDialog.Builder(this).setTitle(this.getApplicationContext().getResources().getString(R.string.app_name))
                    .setMessage("Sin conexión a Internet").setPositiveButton("Cerrar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        }

    }

    /**
     * Removing the pending runnable first stops a tap followed by the timer from opening
     * MainActivity twice; finish drops the splash from the back stack.
     */
    private void quit_splash(){
        myHandler.removeCallbacks(runnable);
        Intent intent = new Intent(SplashScreen.this,MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen view on every resume, not just the first.
        session.sendScreenImageName(mFirebaseAnalytics,"Splash","SplashScreen");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A pending timer would open MainActivity after this splash is gone.
        myHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Requests the station JSON, fills an Estacion, picks the splash layout or the deeplink jump,
     * and stores the station in the session.
     */
    private void get_data() {

        // The request is sent uncached (see setShouldCache below), so each launch reads fresh
        // data.
        String url = "https://api.radio-server.example/streaming/estacion/info/stereo100/un";

        Log.d("LGA","url: "+ url);

        RequestQueue queue = MyVolleySingleton.getInstance(getApplicationContext()).
                getRequestQueue();

        // A GET that carries an empty JSONObject as its body argument.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, url, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject data) {
                        // An answer that comes after the splash was closed has nothing to show.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }

                        try {

                            // appBottom and appSplash start null; only appBottom is filled again,
                            // and only when the reply has ads.appBottom.
                            Estacion estacion = new Estacion();
                            estacion.setAppBottom(null);
                            estacion.setAppSplash(null);
                            // Every field here except promociones is read with a throwing getter,
                            // so a missing key raises JSONException and ends in the error dialog.
                            estacion.setStream(data.get("url").toString());
                            if (data.isNull("promociones")) {
                                estacion.setPromociones(null);
                            } else {
                                estacion.setPromociones(data.getJSONArray("promociones"));
                            }
                            estacion.setLocutores(data.getJSONArray("locutores"));
                            estacion.setAlaire(data.getJSONObject("alaire"));
                            estacion.setProgramacion(data.getString("programacion"));
                            estacion.setPhone(data.getString("phone"));
                            estacion.setUrlshare(data.getString("urlshare"));
                            estacion.setVersion(data.getString("version"));
                            estacion.setWhatsapp(data.getString("whatsapp"));
                            estacion.setSlogan(data.getString("slogan"));
                            //Deeplink
                            Intent appLinkIntent = getIntent();
                            String appLinkAction = appLinkIntent.getAction();
                            String appLinkData = appLinkIntent.getDataString();
                            if (Intent.ACTION_VIEW.equals(appLinkAction) && appLinkData != null) {
                                deeplink = true;
                            }

                            // Outcomes: no ads gives the logo fade with the 1 s timer; ads with
                            // appSplash give the ad image, a 10 s timer and fullscreen; ads
                            // without appSplash fall back to the logo. A deeplink skips all three.
                            if (data.isNull("ads")) {//Sin Anuncios
                                if (!deeplink) {
                                    logo.setVisibility(View.VISIBLE);
                                    myHandler.postDelayed(runnable, SPLASH_TIME_OUT);
                                    animacion = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.transparentar);
                                    animacion.reset();
                                    logo.startAnimation(animacion);
                                }
                            } else {//Con anuncios

                                if (!data.getJSONObject("ads").isNull("appBottom"))
                                    estacion.setAppBottom(data.getJSONObject("ads").getJSONObject("appBottom"));

                                if (!deeplink) {
                                    if (!data.getJSONObject("ads").isNull("appSplash")) {
                                        JSONObject json = data.getJSONObject("ads").getJSONObject("appSplash");
                                        // Both keys are required once appSplash exists; a missing
                                        // one throws before any timer is posted.
                                        splash_src = json.getString("src");
                                        splash_url = json.getString("url");

                                        // The longer wait leaves time to see or tap the ad; the
                                        // Next controls can still leave sooner.
                                        myHandler.postDelayed(runnable, 10000);

                                        ls.setVisibility(View.VISIBLE);
                                        Picasso.with(SplashScreen.this
                                                .getBaseContext())
                                                .load(splash_src)
                                                .into(splash);
                                        splash.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // Opening the ad URL does not cancel the timer, so
                                                // the splash can still move on to MainActivity in
                                                // the background.
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(splash_url));
                                                startActivity(intent);
                                            }
                                        });

                                        // Fullscreen is applied only while the ad image is shown.
                                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                                WindowManager.LayoutParams.FLAG_FULLSCREEN);

                                    } else {
                                        logo.setVisibility(View.VISIBLE);
                                        myHandler.postDelayed(runnable, SPLASH_TIME_OUT);
                                        animacion = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.transparentar);
                                        animacion.reset();
                                        logo.startAnimation(animacion);
                                    }
                                }
                            }

                            // Stored before either the deeplink start below or a timer fires, so
                            // MainActivity is started only after the session holds the station.
                            session.setEstacion(estacion);

                            // Turns the link path into the section index MainActivity receives as
                            // the "deeplink" extra.
                            if (deeplink) {
                                Uri url = Uri.parse(appLinkData);
                                // Path segment 1 picks the section. For example, a path like
                                // /x/secciones/y/12 gives sec "secciones" and index "12". A path
                                // with fewer than two segments names no section.
                                String sec = url.getPathSegments().size() > 1 ? url.getPathSegments().get(1) : "";

                                // Mapping: "secciones" takes the digits of segment 3, or "1" if
                                // there is none; "inicio" gives "0"; "locutores" gives "2"; any
                                // other section leaves index at "".
                                if(sec.equals("secciones")){
                                    if(url.getPathSegments().size() > 3){
                                        String indice = url.getPathSegments().get(3);
                                        // Strips every run of characters other than '-', '?' and
                                        // digits, so segment "nota12" becomes "12".
                                        index = indice.replaceAll("[^-?0-9]+", "");
                                    }else{
                                        index = "1";
                                    }
                                } else if (sec.equals("inicio")) {
                                    index = "0";
                                } else if (sec.equals("locutores")) {
                                    index = "2";
                                }

                                Bundle b = new Bundle();
                                b.putString("deeplink", index);
                                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                intent.putExtras(b);

                                startActivity(intent);
                                finish();
                            }

                        } catch (JSONException je) {
                            logo.setVisibility(View.VISIBLE);
                            new AlertDialog.Builder(SplashScreen.this).setTitle(getApplicationContext().getResources().getString(R.string.app_name))
                                    .setMessage("Error al procesar la respuesta del servidor").setPositiveButton("Cerrar", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).show();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same guard as in onResponse: a failure that arrives after the splash closed
                // shows no dialog.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                logo.setVisibility(View.VISIBLE);
                new AlertDialog.Builder(SplashScreen.this).setTitle(getApplicationContext().getResources().getString(R.string.app_name))
                        .setMessage("No se pudo conectar al servidor.").setPositiveButton("Cerrar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
            }
        });


        // Turns off Volley's response cache for this request so a stored copy is never served.
        jsonObjectRequest.setShouldCache(false);
        queue.add(jsonObjectRequest);

    }

}

/*
 * Shows the station's on-air program (title, slogan, image), an optional bottom banner and
 * playback controls, all read from the static session set by newInstance. That session is read by
 * every callback, so newInstance must set it before onActivityCreated runs. The play/stop button
 * starts or stops the BackgroundAudio service and keeps the session's playing flag in step;
 * starting first checks the notification permission, asking through an activity-result launcher if
 * needed. Volume buttons move STREAM_MUSIC one step at a time, and pull-to-refresh fetches the
 * current on-air data with Volley. A local broadcast receiver lets other components press the play
 * button or report that playback stopped.
 */
package radio.uniradio.com.stereo100;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class player extends Fragment {

    /**
     * Used to cancel the BackgroundAudio notification when the user stops playback.
     */
    NotificationManager mNotificationManager;
    /**
     * Set in onActivityCreated from Session.getContext(); the receiver is registered and
     * unregistered on this same context, and it is also used for the telephony feature check.
     */
    Context con;
    AudioManager am;
    /**
     * Static, so every instance shares it and each call to newInstance replaces the previous
     * value.
     */
    static Session session;
    /**
     * Loader for the on-air profile image after a refresh; a new one is created for each response.
     */
    LoadImage li;
    FloatingActionButton fab;
    TextView player_title,player_subtitle;
    SwipeRefreshLayout swipeContainer;
    /**
     * Target of a banner tap; static and overwritten each time the banner is set up.
     */
    static String ad_url;
    LoadImage ad_img;
    ImageView ad;
    LinearLayout adbanner;
    LinearLayout controls;
    /**
     * Kept so onDestroyView can unregister the same instance that onActivityCreated registered.
     */
    ButtonReceiver receiver;

    /**
     * Stores the session in the static field rather than in the fragment arguments, so a fragment
     * the system recreates sees whichever session was assigned last.
     */
    public static player newInstance(Session s) {
        player fragment = new player();
        session = s;

        return fragment;
    }


    public player() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Pairs with the registration at the end of onActivityCreated, using the same context and
     * receiver instance, so broadcasts stop reaching a fragment whose views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(con).unregisterReceiver(receiver);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_player, container, false);
    }


    /**
     * Views are looked up on the activity rather than on this fragment's own view, so they must be
     * present in the activity's hierarchy by the time this runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ad = getActivity().findViewById(R.id.ad);
        adbanner = getActivity().findViewById(R.id.adbanner);
        controls = getActivity().findViewById(R.id.controls);
        swipeContainer = getActivity().findViewById(R.id.swipeContainer);

        con = Session.getContext();
        mNotificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);

        // Any exception in this block, such as a missing key in the on-air data or a view without
        // a tag, ends the block and is ignored, so later steps such as the banner setup are
        // skipped.
        try {
            player_title = getActivity().findViewById(R.id.player_title);
            player_title.setText(session.getEstacion().getAlaire().get("event_nm").toString());
            player_subtitle = getActivity().findViewById(R.id.player_subtitle);
            player_subtitle.setText(session.getEstacion().getSlogan());

            // Picasso loads the on-air image URL into imgProfile asynchronously; the title and
            // slogan are already set by then.
            Picasso.with(getActivity().getApplicationContext())
                    .load(session.getEstacion().getAlaire().get("img").toString())
                    .into((ImageView) getActivity().findViewById(R.id.imgProfile));

            // The banner is shown only when the station has bottom-ad data; otherwise ad and
            // adbanner keep their layout visibility.
            if(session.getEstacion().getAppBottom() !=null){
                // The tag picks the controls height in dp, scaled by screen density: with density
                // 2.0, "big_screen" gives 125 × 2.0 = 250 px and any other tag gives 100 × 2.0 =
                // 200 px.
                if(swipeContainer.getTag().equals("big_screen")){
                    ViewGroup.LayoutParams params = controls.getLayoutParams();
                    params.height = (int) (125 * session.getDensity());
                    controls.setLayoutParams(params);
                }else{
                    ViewGroup.LayoutParams params = controls.getLayoutParams();
                    params.height = (int) (100 * session.getDensity());
                    controls.setLayoutParams(params);
                }
                ad.setVisibility(View.VISIBLE);
                adbanner.setVisibility(View.VISIBLE);
                // LoadImage downloads the banner image from the "src" entry into the ad view.
                ad_img = new LoadImage(ad);
                ad_img.execute(session.getEstacion().getAppBottom().get("src").toString());
                ad_url = session.getEstacion().getAppBottom().get("url").toString();
                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the stored ad URL through the session's browser helper, passing a
                        // back label built from the app name.
                        session.browser(getContext(), ad_url,"Regresar a " + getContext().getResources().getString(R.string.app_name));
                    }
                });
            }
        }catch (Exception e){
        }


        fab = getActivity().findViewById(R.id.fab);
        FloatingActionButton fab_more = getActivity().findViewById(R.id.fabright);
        FloatingActionButton fab_less = getActivity().findViewById(R.id.fableft);

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,android.R.color.holo_green_light,android.R.color.holo_orange_light,android.R.color.holo_red_light);
        // A pull first presses the play button when nothing is playing, then fetches the on-air
        // data. That button's listener clears the spinner itself, so the spinner can end before
        // the fetch returns.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!session.isPlaying()) {
                    fab.callOnClick();
                }
                refresh_locutor();
            }
        });


        // Restores the stop icon when playback is already running, such as after the view is
        // rebuilt.
        if (session.isPlaying()) {
            fab.setImageResource(R.drawable.ic_stop_black_24dp);
        }
        // Toggles playback based on the session flag, not on the icon currently shown.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("LGA","onclick");
                if(!session.isPlaying()){
                    Log.d("LGA","not playing");
                    // With the permission already granted, playback starts at once without asking.
                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                        startStreaming();
                    } else {
                        // The registered ActivityResultCallback gets the result of this request.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.POST_NOTIFICATIONS)) {
                            warnNotificationsPermission();
                        }
                        // Only requests the permission on API 23 and above, since runtime
                        // permission requests need API 23. Below that playback starts at once.
                        if (Session.MyDeviceAPI >= Build.VERSION_CODES.M) {
                            String[] permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
                            requestPermissionLauncher.launch(permissions);
                        } else {
                            startStreaming();
                        }
                    }
                }
                else
                {
                    // The flag is cleared before the service is stopped, so the UI shows the
                    // stopped state right away.
                    session.setPlaying(false);
                    fab.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                    // The playback notification is removed along with the service.
                    mNotificationManager.cancel(BackgroundAudio.NOTIFICATION_ID);
                    getActivity().stopService(new Intent(getActivity(), BackgroundAudio.class));
                }
                // Cleared on every path, which also ends the spinner when this click comes from
                // onRefresh.
                swipeContainer.setRefreshing(false);
            }
        });

        am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Seeds the stored volume from the current system level each time the view is set up; the
        // buttons then step from this stored value rather than re-reading the system level.
        session.setVol(am.getStreamVolume(AudioManager.STREAM_MUSIC));
        fab_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("LGA","isplaying()"+session.isPlaying());
                // Stops at the stream maximum: with a maximum of 15, a stored 14 becomes 15 and a
                // further press changes nothing. Flag 0 sets the volume without showing the system
                // volume UI.
                int maxvolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int curr_vol = session.getVol();
                if (curr_vol < maxvolume) {
                    curr_vol = curr_vol + 1;
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, curr_vol, 0);
                    session.setVol(curr_vol);

                }
            }
        });

        fab_less.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int curr_vol = session.getVol();
                // Floors at 0, so pressing at 0 does nothing.
                if (curr_vol > 0) {
                    curr_vol = curr_vol - 1;
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, curr_vol, 0);
                    session.setVol(curr_vol);
                }
            }
        });
        //Click to call Station
        ImageView dial = getActivity().findViewById(R.id.dial);
        // On devices without telephony the dial image gets no click listener, so tapping it does
        // nothing.
        if (con.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {

            dial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doPhoneCall();

                }
            });
        }
        ImageView contact = getActivity().findViewById(R.id.imgContact);
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the contact screen with an empty title, promo id "0" and the session's
                // promo flag cleared.
                Bundle bundle_contact = new Bundle();
                bundle_contact.putString("titulo", "");
                bundle_contact.putString("promo_id","0");
                session.setPromo(false);
                Intent detalle = new Intent(getActivity(), Contact.class);
                detalle.putExtras(bundle_contact);
                startActivity(detalle);
            }
        });

        // Registered with the application-wide context each time the view is set up, and
        // unregistered when the view is destroyed. PLAYER_ERROR is accepted but onReceive ignores
        // it.
        IntentFilter filter = new IntentFilter("radio.uniradio.com.Stereo100.action.RUN_INTENT_SERVICE");
        filter.addAction("radio.uniradio.com.Stereo100.action.PLAYER_STOP");
        filter.addAction("radio.uniradio.com.Stereo100.action.PLAYER_ERROR");
        receiver = new ButtonReceiver();
        LocalBroadcastManager.getInstance(con).registerReceiver(receiver, filter);
    }

    /**
     * ACTION_DIAL only fills in the number in the dialer, so it needs no CALL_PHONE permission.
     */
    private void doPhoneCall()
    {
        Intent callIntent = new Intent(Intent.ACTION_DIAL); // opens the dialer, does not place the call
        callIntent.setData(Uri.parse("tel:" + session.getEstacion().getPhone()));    //the station's phone number
        startActivity(callIntent);
    }
    /**
     * Shown when the CALL_PHONE entry in a permission result is denied.
     */
    private void warnCallPhonePermission() {
        Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Necesitas activar este permiso, para que el botón de marcar a cabina funcione correctamente.", Toast.LENGTH_LONG);
        toast.show();
    }

    private void warnNotificationsPermission() {
        Toast toast = Toast.makeText(getActivity(), "Necesitas activar este permiso para controlar el reproductor en segundo plano.", Toast.LENGTH_LONG);
        toast.show();
    }



    /**
     * Registered in the field initializer, so registration happens while the fragment is
     * constructed, before it is created, which the activity-result API requires. The callback goes
     * through each permission in the result map independently; keys other than the two handled
     * cases are ignored.
     */
    private ActivityResultLauncher<String[]> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts
                            .RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                        @Override
                        public void onActivityResult(Map<String, Boolean> isGranted) {
                            Iterator<Map.Entry<String,Boolean>> iterator = isGranted.entrySet().iterator();
                            while(iterator.hasNext()) {
                                Map.Entry<String,Boolean> entry=iterator.next();
                                String permission_s=entry.getKey();
                                switch (permission_s){
                                    case Manifest.permission.CALL_PHONE:
                                        if (entry.getValue()) {
                                            doPhoneCall();
                                        } else {
                                            warnCallPhonePermission();
                                        }
                                        break;
                                    case Manifest.permission.POST_NOTIFICATIONS:
                                        // Streaming starts either way; without the permission only a warning is shown.
                                        startStreaming();
                                        if (!entry.getValue()) {
                                            warnNotificationsPermission();
                                        }
                                        break;
                                }
                            }
                        }
                    });

    /**
     * Sets the stop icon, starts the audio service and then sets the playing flag; it is reached
     * from the button and from the permission callback.
     */
    private void startStreaming() {
        Log.d("LGA","startStreaming()");
        fab.setImageResource(R.drawable.ic_stop_black_24dp);
        getActivity().startService(new Intent(getActivity(), BackgroundAudio.class));
        session.setPlaying(true);
    }

    /**
     * Fetches the current on-air program. On success it replaces the session's on-air data, then
     * updates the title and profile image; the subtitle is left as it is. The spinner is stopped
     * on success, on a parse failure and on a network error.
     */
    private void refresh_locutor() {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, "https://api.station.example/streaming/locutores/al_aire/stereo100", new JSONObject(), new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The new data is stored first, so the title and image below read it
                            // back from the session.
                            session.getEstacion().setAlaire(response.getJSONObject("alaire"));
                            player_title.setText(session.getEstacion().getAlaire().get("event_nm").toString());
                            // Looks up imgProfile inside the swipe container rather than on the
                            // activity.
                            li = new LoadImage(swipeContainer.findViewById(R.id.imgProfile));
                            li.execute(session.getEstacion().getAlaire().get("img").toString());
                        } catch (JSONException e) {
                        }
                        swipeContainer.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        swipeContainer.setRefreshing(false);
                    }
                });

        // Access the RequestQueue through your singleton class.
        MyVolleySingleton.getInstance(getActivity().getApplicationContext()).
                getRequestQueue().add(jsObjRequest);
    }

    /**
     * Handles the local broadcasts registered in onActivityCreated; each action is matched against
     * its full action string.
     */
    private class ButtonReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("LGA","Llega al onReceive() del fragment player");
            switch (intent.getAction()) {
                // Simulates a button press, so it starts playback when stopped and stops it when
                // playing.
                case "radio.uniradio.com.Stereo100.action.RUN_INTENT_SERVICE":
                    fab.callOnClick();
                    break;
                case "radio.uniradio.com.Stereo100.action.PLAYER_STOP":
                    // Resets the playing flag, the play icon and the subtitle, which goes back to
                    // the station slogan.
                    session.setPlaying(false);
                    fab.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                    player_subtitle.setText(session.getEstacion().getSlogan());
                    // A local AudioManager from the broadcast context, separate from the
                    // fragment's am field.
                    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    // The service is stopped and the notification cancelled only while music is
                    // active; otherwise only the UI is reset.
                    if(am.isMusicActive()){
                        Intent stopIntent = new Intent(context, BackgroundAudio.class);
                        context.stopService(stopIntent);
                        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(BackgroundAudio.NOTIFICATION_ID);
                    }
                    break;
            }
        }
    }
}

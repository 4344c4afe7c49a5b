/*
 * Single shared holder for app-wide state: playback, replay and promotion flags, the current
 * station, volume, screen density, a lazily opened SQLite database, and a registration id kept in
 * default shared preferences. getInstance builds it with the first caller's context and returns
 * the same object afterwards; the static context changes only through setContext. Playback is
 * driven by local broadcasts, and the flags live only in memory, so they reset when the process
 * restarts.
 */
package radio.uniradio.com.stereo100;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class Session {

    private static Session singleton = null;
    private static Context context;
    private Boolean playing = false;
    private Boolean replay = false;
    private Boolean promo = false;
    private Estacion estacion = null;
    private int vol;

    /**
     * Read once at construction from the first context's display metrics.
     */
    private Float density;

    static int MyDeviceAPI = Build.VERSION.SDK_INT;

    private SQLiteDatabase db;
    private SQLiteHelper dbh;

    private Boolean newRegistrationID;
    private SharedPreferences sharedPref;

    private Session(Context context) {

        Session.context = context;
        this.density = context.getResources().getDisplayMetrics().density;

        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        this.newRegistrationID = false;
    }

    public Boolean replay(){
        return replay;
    }

    public void setReplay(Boolean replay){

        this.replay = replay;
    }

    public Boolean getPromo(){
        return promo;
    }

    public void setPromo(Boolean promo){

        this.promo = promo;
    }

    public void setPlaying(Boolean playing){

        this.playing = playing;
        this.setProcessing(false);
    }

    /**
     * Synchronized so two threads cannot both create an instance; the context argument matters
     * only on the first call.
     */
    public static synchronized Session getInstance(Context context) {

        if(null == singleton) {
            singleton = new Session(context);
        }

        return singleton;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * True only when an active network exists and reports itself connected. Uses the static
     * context, so getInstance must have run first.
     */
    public boolean isConnected() {
        ConnectivityManager con_manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active_network = con_manager.getActiveNetworkInfo();
        return (active_network != null && active_network.isConnected());
    }

    /**
     * Starts playback by a local broadcast of the run action, which reaches only receivers inside
     * this app's process.
     */
    public void play(Context c) {

        LocalBroadcastManager lbmanager = LocalBroadcastManager.getInstance(c);
        Intent intent_player = new Intent("radio.uniradio.com.Stereo100.action.RUN_INTENT_SERVICE");
        lbmanager.sendBroadcast(intent_player);
    }

    public void stop(Context c) {

        LocalBroadcastManager lbmanager = LocalBroadcastManager.getInstance(c);
        Intent intent_player = new Intent("radio.uniradio.com.Stereo100.action.PLAYER_STOP");
        lbmanager.sendBroadcast(intent_player);
    }

    public void setProcessing(Boolean process) {
    }

    public Boolean isPlaying() {
        return this.playing;
    }

    public Float getDensity() {
        return density;
    }


    public void setVol(int vol) {
        this.vol = vol;
    }

    public int getVol() {
        return this.vol;
    }

    public Estacion getEstacion() {
        return estacion;
    }

    public void setEstacion(Estacion estacion){

        this.estacion = estacion;
    }

    public void sendScreenImageName(FirebaseAnalytics mFirebaseAnalytics, String sn, String sc) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, sn);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, sc);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public void browser(Context con,String u, String t){

        Bundle bundle = new Bundle();
        bundle.putString("url", u);
        bundle.putString("title", t);
        Intent intent = new Intent(con, Browser.class);
        intent.putExtras(bundle);
        con.startActivity(intent);
    }

    /**
     * Opens "DBStereo100" at version 1 on first use and reuses the writable handle after that.
     * SQLiteOpenHelper runs the helper's onCreate, creating promosRegistradas, when the database
     * file is new.
     */
    public SQLiteDatabase getDatabaseInstance() {

        if (db == null) {
            dbh = new SQLiteHelper(context, "DBStereo100", null, 1);
            db = dbh.getWritableDatabase();
        }

        return db;
    }

    /**
     * Saved with apply, which writes in the background. The newRegistrationID flag is kept in
     * memory only, so it is lost on restart and is cleared through setIsNew.
     */
    public void setRegistrationID(String id) {

        SharedPreferences.Editor preferencesEditor = sharedPref.edit();
        preferencesEditor.putString("registrationID",id);
        preferencesEditor.apply();
        this.newRegistrationID = true;
    }

    public Boolean isNewRegistrationID() {

        if(this.newRegistrationID) {
            return true;
        }

        return false;
    }

    /**
     * Falls back to an empty string when no id has been saved.
     */
    public String getRegistrationID() {
        return this.sharedPref.getString("registrationID", "");
    }

    public void setIsNew(Boolean isnew){
        this.newRegistrationID = isnew;
    }
}

/*
 * Applies the saved night-mode choice when the app process starts. It reads the "Tema" preference
 * (default "MODE_NIGHT_NO") and maps each of the three known strings to the matching
 * AppCompatDelegate mode. Any other stored value leaves the default night mode unchanged.
 */
package radio.uniradio.com.stereo100;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

public class Stereo100 extends Application {


    private SharedPreferences sharedPref;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String tem = sharedPref.getString("Tema", "MODE_NIGHT_NO");
        if (tem.equals("MODE_NIGHT_FOLLOW_SYSTEM")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

        }else if(tem.equals("MODE_NIGHT_YES")){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }else if(tem.equals("MODE_NIGHT_NO")){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

}

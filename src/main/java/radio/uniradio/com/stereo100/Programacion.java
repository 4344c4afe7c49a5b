/*
 * Shows the station's programming schedule as a single image. Its URL comes from the station data
 * in Session, and it loads through a Volley NetworkImageView using the app-wide ImageLoader from
 * MyVolleySingleton.
 */
package radio.uniradio.com.stereo100;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Programacion extends AppCompatActivity {

    private Session session;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programacion);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        session = Session.getInstance(getApplicationContext());

        final NetworkImageView imgProg = findViewById(R.id.imgProg);
        ImageLoader imageLoader = MyVolleySingleton.getInstance(this).getImageLoader();
        // The image is fetched asynchronously by the shared loader, so a repeat visit can be
        // served from its cache rather than a new download.
        imgProg.setImageUrl(session.getEstacion().getProgramacion(), imageLoader);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logs a screen view each time the schedule comes to the front.
        session.sendScreenImageName(mFirebaseAnalytics, "Programacion", "Programacion");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

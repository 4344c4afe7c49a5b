/*
 * Shows one announcer's detail: name, photo and an HTML body, taken from the station's announcer
 * JSON array held by Session at the index passed in the "position" extra. The photo loads
 * asynchronously through LoadImage, while the text is set directly.
 */
package radio.uniradio.com.stereo100;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;

public class DetalleLocutor extends AppCompatActivity {
    private Session session;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_locutor);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        session = Session.getInstance(getApplicationContext());

        Bundle bundle = getIntent().getExtras();
        // Must be an index into Session's announcer array; if the extra is absent, getInt gives 0,
        // so the first announcer is shown.
        int position = bundle.getInt("position");

        // A missing key or an out-of-range index throws JSONException, which is swallowed, so the
        // fields that follow stay empty.
        try {
            Toolbar toolbar = findViewById(R.id.appbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Locutor");

            TextView name = findViewById(R.id.lname);
            name.setText(session.getEstacion().getLocutores().getJSONObject(position).get("sectionInfo_nm").toString());
            ImageView image = findViewById(R.id.imgLocutor);
            String url_img = session.getEstacion().getLocutores().getJSONObject(position).get("img").toString();
            new LoadImage(image).execute(url_img);

            TextView locutorBody = findViewById(R.id.content);
            // The "sectionInfo_tx" value is parsed as HTML, so its markup renders as styled text.
            locutorBody.setText(Html.fromHtml(session.getEstacion().getLocutores().getJSONObject(position).get("sectionInfo_tx").toString()));
        } catch (JSONException e) {
        }
        // Set outside the try, so the up arrow appears even if the JSON lookups fail.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        session.sendScreenImageName(mFirebaseAnalytics, "Locutor Detalle", "DetalleLocutor");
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

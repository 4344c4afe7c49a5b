package radio.uniradio.com.stereo100;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * The three tabs (player, promotions, hosts) over the station that SplashScreen stored in the
 * session. The "deeplink" extra picks the tab, or names a promotion to open.
 */
public class MainActivity extends AppCompatActivity {

    private Session session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = Session.getInstance(getApplicationContext());
        // Restored after the process was killed: the station and the tabs' session are gone, so
        // the splash loads them again and opens this screen anew.
        if (session.getEstacion() == null) {
            startActivity(new Intent(this, SplashScreen.class));
            // finish keeps this empty screen out of the back stack, and return skips the setup
            // that needs a station.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewPager viewPager = findViewById(R.id.viewpager);
        // The adapter gets the session only after the null-station check above has passed.
        viewPager.setAdapter(new MyFPA(getSupportFragmentManager(), session));
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);

        // "0", "1" and "2" are tab indexes; any other value is the id of a promotion.
        String deeplink = getIntent().getStringExtra("deeplink");
        if (deeplink != null && !deeplink.isEmpty()) {
            if (deeplink.equals("0") || deeplink.equals("1") || deeplink.equals("2")) {
                // Only these three strings reach parseInt, so it cannot throw here.
                viewPager.setCurrentItem(Integer.parseInt(deeplink));
            } else {
                // The promotions tab is selected under the detail, so Back from the promotion
                // lands on its list.
                viewPager.setCurrentItem(1);
                Intent detalle = new Intent(this, PromoDetalle.class);
                detalle.putExtra("promo_id", deeplink);
                startActivity(detalle);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_programacion) {
            startActivity(new Intent(this, Programacion.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

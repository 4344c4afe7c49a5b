/*
 * Confirmation screen that shows a check icon and the message passed in the "msg" extra, and
 * closes when the button area is tapped.
 */
package radio.uniradio.com.stereo100;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PromoRegistered extends AppCompatActivity {

    private TextView tvMensaje;
    private LinearLayout boton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_registered);

        ImageView palomita = findViewById(R.id.palomita);
        palomita.setImageResource(R.drawable.ic_vector_ok);

        Bundle extras = getIntent().getExtras();
        // Read without a default; the caller must start this screen with extras, since getExtras
        // returns null when there are none.
        String mensaje = extras.getString("msg");
        tvMensaje = findViewById(R.id.tvMensaje);
        tvMensaje.setText(mensaje);

        boton = findViewById(R.id.boton);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}

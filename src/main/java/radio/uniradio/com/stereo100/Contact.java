/*
 * A screen that serves two purposes: in promo mode it registers the user for a promotion, and
 * otherwise it sends a contact message tagged with a chosen department. The mode comes from the
 * shared Session and is read both when the screen is built and again on each send. A send checks
 * that four text fields are filled, disables the button and posts the form through the shared
 * Volley queue. On success it records the returned registration id in the local promosRegistradas
 * table and replaces itself with PromoRegistered. On a server-side rejection it shows the error
 * and closes when that message is dismissed.
 */
package radio.uniradio.com.stereo100;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Contact extends AppCompatActivity {
    /**
     * Read from the launching extras and sent as "registro"; the value "0" means no local
     * registration row is written on success.
     */
    private String promo_id;
    private String titulo;
    /**
     * Progress dialog shown while the request is in flight; both the reply and error callbacks
     * hide it.
     */
    ViewDialog viewDialog;
    private TextView comments;
    /**
     * Sent as "dept"; the send handler overwrites it before every request, with "Promoción" in
     * promo mode or the selected department otherwise.
     */
    private String motivo = "Promoción";
    /**
     * Sent as "ciudad"; set to an empty string in contact mode and to the selected city in promo
     * mode.
     */
    private String ciudad;
    /**
     * Database handle taken from Session; a successful promo registration inserts into it.
     */
    private SQLiteDatabase db;
    /**
     * Counts taps on the version label and returns to zero on the fifth, so every fifth tap
     * repeats the effect.
     */
    private int versionTaps = 0;
    private Session session;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Holds the chosen birth date; starts at the current moment and also seeds the picker each
     * time it opens.
     */
    Calendar myCalendar = Calendar.getInstance();

    /**
     * Copies the picked date into myCalendar and then rewrites the field text; the month arrives
     * zero-based and Calendar stores it that way too.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, day);

            updateLabel();
        }
    };

    /**
     * Opens the picker preset to myCalendar, so reopening it shows the last pick rather than
     * today.
     */
    private void mostrarPopupFecha(){
        new DatePickerDialog(this, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Shows the date as dd/MM/yyyy. getFechaRaw parses this same pattern, so the two patterns must
     * change together.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat,Locale.getDefault());
        EditText etFechaNacimiento = findViewById(R.id.etFechaNacimiento);
        etFechaNacimiento.setText(sdf.format(myCalendar.getTime()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        viewDialog = new ViewDialog(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The department list feeds the contact-mode spinner and the city list feeds the
        // promo-mode spinner; only one of the two stays visible.
        ArrayAdapter<CharSequence> deptsAdapter = ArrayAdapter.createFromResource(this,
                R.array.depts_array, R.layout.spinner_item);
        ArrayAdapter<CharSequence> ciudadesAdapter = ArrayAdapter.createFromResource(this,
                R.array.ciudades_array, R.layout.spinner_item);
        Spinner spnDept = findViewById(R.id.txtDept);
        Spinner spnCiudad = findViewById(R.id.spnCiudad);
        TextView textView = findViewById(R.id.textView);
        TextView textViewFechaNacimiento = findViewById(R.id.textViewFechaNacimiento);
        TextView textViewCiudad = findViewById(R.id.textViewCiudad);

        final TextInputLayout txtColonyLayout = findViewById(R.id.txtColonyLayout);
        final EditText etFechaNacimiento = findViewById(R.id.etFechaNacimiento);
        // The birth date field is disabled, so it can only be filled through the calendar button.
        // That keeps its text in the dd/MM/yyyy form getFechaRaw expects.
        etFechaNacimiento.setEnabled(false);

        final ImageButton ibCalendar = findViewById(R.id.ibCalendar);
        ibCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarPopupFecha();
            }
        });

        deptsAdapter.setDropDownViewResource(R.layout.spinner_item);
        comments = findViewById(R.id.txtComments);
        spnDept.setAdapter(deptsAdapter);
        spnCiudad.setAdapter(ciudadesAdapter);
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        session = Session.getInstance(getApplicationContext());

        // The launching intent must carry extras, because titulo and promo_id are read from this
        // bundle without a null check.
        Bundle bundle = getIntent().getExtras();
        titulo = bundle.getString("titulo");
        promo_id = bundle.getString("promo_id");
        db = session.getDatabaseInstance();
        // Promo mode hides the department picker and pre-fills the comments with the promo title.
        // Contact mode hides colony, city and birth date, and starts the comments empty.
        if (session.getPromo()) {
            textView.setVisibility(View.GONE);
            spnDept.setVisibility(View.GONE);
            setMotivo("Promoción");
            setTitle("Registro");
            comments.setText("Quiero participar en la promo: " + titulo);
        } else {
            txtColonyLayout.setVisibility(View.GONE);
            spnCiudad.setVisibility(View.GONE);
            textViewCiudad.setVisibility(View.GONE);
            textViewFechaNacimiento.setVisibility(View.GONE);
            etFechaNacimiento.setVisibility(View.GONE);
            ibCalendar.setVisibility(View.GONE);
            setTitle("Contacto");
            comments.setText("");
        }

        FloatingActionButton fab = findViewById(R.id.fabSend);
        fab.setEnabled(true);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Each required check below can clear this flag, so every empty field gets its own
                // error before the send is refused.
                Boolean isValid = true;
                final TextView name = findViewById(R.id.txtName);
                final TextView email = findViewById(R.id.txtEmail);
                final TextView phone = findViewById(R.id.txtPhone);
                final TextView colony = findViewById(R.id.txtColony);
                final TextView birthDate = findViewById(R.id.etFechaNacimiento);
                final Spinner spnDept = findViewById(R.id.txtDept);
                final Spinner spnCiudad = findViewById(R.id.spnCiudad);

                // The mode is read again at send time. For example, in contact mode with a
                // department selected, dept carries that department and ciudad is an empty string.
                if (!session.getPromo()) {
                    setMotivo(spnDept.getSelectedItem().toString());
                    setCiudad("");
                } else {
                    setMotivo("Promoción");
                    setCiudad(spnCiudad.getSelectedItem().toString());
                }
                // Errors are enabled on all four layouts first. A filled field then clears its
                // message and disables the error slot again, so the space left by an earlier
                // failure collapses.
                final TextInputLayout nameLayout = findViewById(R.id.txtNameLayout);
                nameLayout.setErrorEnabled(true);
                final TextInputLayout emailLayout = findViewById(R.id.txtEmailLayout);
                emailLayout.setErrorEnabled(true);
                final TextInputLayout phoneLayout = findViewById(R.id.txtPhoneLayout);
                phoneLayout.setErrorEnabled(true);
                final TextInputLayout commentsLayout = findViewById(R.id.txtCommentsLayout);
                commentsLayout.setErrorEnabled(true);

                // Only emptiness is checked, so a field holding just spaces passes. Colony and
                // birth date are not checked at all.
                if (name.getText().toString().isEmpty()) {
                    isValid = false;
                    nameLayout.setError("Nombre requerido");
                } else {
                    nameLayout.setError(null);
                    nameLayout.setErrorEnabled(false);
                }
                if (email.getText().toString().isEmpty()) {
                    isValid = false;
                    emailLayout.setError("Email requerido");
                } else {
                    emailLayout.setError(null);
                    emailLayout.setErrorEnabled(false);
                }
                if (phone.getText().toString().isEmpty()) {
                    isValid = false;
                    phoneLayout.setError("Teléfono requerido");
                } else {
                    phoneLayout.setError(null);
                    phoneLayout.setErrorEnabled(false);
                }
                if (comments.getText().toString().isEmpty()) {
                    isValid = false;
                    commentsLayout.setError("Comentarios requeridos");
                } else {
                    commentsLayout.setError(null);
                    commentsLayout.setErrorEnabled(false);
                }
                if (isValid) {

                    // The button is disabled before the request to block duplicate submissions. A
                    // failed request or an unreadable reply enables it again, so the form can be
                    // resent.
                    view.setEnabled(false);
                    // The request goes on the app-wide queue from MyVolleySingleton, not on a
                    // queue owned by this screen.
                    RequestQueue queue = MyVolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
                    viewDialog.showDialog();
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.broadcast-hub.example/contact",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // The dialog is hidden before parsing, so every reply path,
                                    // including the catch block, leaves it closed.
                                    viewDialog.hideDialog();
                                    try {
                                        JSONObject res = new JSONObject(response);
                                        // Success requires the reply's "result" value to read
                                        // "200"; any other value takes the error branch.
                                        if (res.getString("result").equals("200")) {
                                            String msg = res.getString("msg");

                                            /**
                                             * Primero insertamos el promo_id en DB local para despues poder
                                             * identificar el cupon como registrado
                                             */
                                            if (!promo_id.equals("0")) {
                                                ContentValues values = new ContentValues();
                                                JSONObject params = res.getJSONObject("params");
                                                values.put("id",params.getString("registro"));
                                                db.insert("promosRegistradas",null,values);
                                            }
                                            final Intent intent = new Intent(Contact.this, PromoRegistered.class);
                                            Bundle bundle1 = new Bundle();
                                            bundle1.putString("msg", msg);
                                            intent.putExtras(bundle1);
                                            // The form is finished before PromoRegistered starts,
                                            // so going back from the success screen does not
                                            // return to a filled-in form.
                                            finish();
                                            startActivity(intent);
                                        } else {
                                            // The server's "error" text is shown. The empty Ok
                                            // action only dismisses the snackbar, and any
                                            // dismissal, by the action, by a swipe or by timeout,
                                            // closes this screen through onDismissed.
                                            final String msg = res.getString("error");
                                            Snackbar.make(findViewById(R.id.clMain), msg, Snackbar.LENGTH_LONG)
                                                    .setActionTextColor(Color.RED)
                                                    .setAction("Ok", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                        }
                                                    }).setCallback(new Snackbar.Callback() {

                                                @Override
                                                public void onDismissed(Snackbar snackbar, int event) {
                                                    super.onDismissed(snackbar, event);
                                                    finish();
                                                }
                                            }).show();
                                        }

                                    } catch (Exception e) {
                                        view.setEnabled(true);
                                        Snackbar.make(findViewById(R.id.clMain), "Error al procesar la respuesta del servidor", Snackbar.LENGTH_LONG).show();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Covers network failures and HTTP error statuses reported by
                                    // Volley; the form stays as typed so it can be resent.
                                    viewDialog.hideDialog();
                                    view.setEnabled(true);
                                    Snackbar.make(findViewById(R.id.clMain), "No se pudo conectar al servidor.", Snackbar.LENGTH_LONG).show();
                                }
                            }
                    ) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();

                            params.put("name", name.getText().toString());
                            params.put("email", email.getText().toString());
                            params.put("phone", phone.getText().toString());

                            params.put("comments", comments.getText().toString());
                            params.put("titulo_promo", titulo);
                            params.put("app_name", getResources().getString(R.string.app_name));
                            params.put("portal", "stereo100");
                            params.put("dept", getMotivo());
                            params.put("ciudad", getCiudad());
                            // In contact mode the birth date field is hidden and empty, so
                            // getFechaRaw returns its fallback date here.
                            params.put("fecha_nacimiento", getFechaRaw(birthDate.getText().toString()));
                            params.put("colonia", colony.getText().toString());
                            params.put("registro", promo_id);

                            return params;
                        }

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("Content-Type", "application/x-www-form-urlencoded");
                            return params;
                        }
                    };

                    queue.add(stringRequest);
                }
            }
        });
        // getPackageInfo can throw for an unknown package name; the empty catch leaves the version
        // label as the layout defines it.
        try {
            TextView version = findViewById(R.id.txtVersion);
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version_name = packageInfo.versionName;
            version.setText("Versión " + version_name);
            version.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    versionTaps++;
                    if (versionTaps == 5) {
                        // The fifth tap places the Session's push registration ID in the comments
                        // field, where it can be copied or sent with the form.
                        comments.setText(session.getRegistrationID());
                        Snackbar.make(view, "Developed By Ana, Luis & Marta ", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        versionTaps = 0;
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Logs a screen view each time the screen comes to the front, not just when it is created.
     */
    @Override
    protected void onResume() {
        super.onResume();

        session.sendScreenImageName(mFirebaseAnalytics, "Contacto", "Contacto");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }

    public String getMotivo() {
        return this.motivo;
    }

    public void setCiudad(String ciudad) {
        this.ciudad = ciudad;
    }

    public String getCiudad() {
        return this.ciudad;
    }

    /**
     * Convertir fecha con formato de día/mes/año a año-mes-dia
     */
    public String getFechaRaw(String formatDate) {
        // The input pattern must match updateLabel's pattern, or every date typed through the
        // picker would fail to parse.
        String myFormat = "dd/MM/yyyy"; //Fecha de entrada
        String myFormat2 = "yyyy-MM-dd"; //Fecha de salida
        String fechaRaw = "";

        Date date = null;
        try {
            // For example, "25/12/2000" becomes "2000-12-25". The parser is lenient by default, so
            // "31/02/2000" rolls over to "2000-03-02".
            date = new SimpleDateFormat(myFormat,Locale.getDefault()).parse(formatDate);
            fechaRaw = new SimpleDateFormat(myFormat2,Locale.getDefault()).format(date);
        } catch (ParseException e) {
            // Empty or unparseable text, as from the hidden field in contact mode, is replaced
            // with a fixed fallback date instead of failing the send.
            fechaRaw = "1990-01-01";
        }

        return fechaRaw;
    }
}

package radio.uniradio.com.stereo100;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A GET of one JSON object through the app's request queue, answered to the given listeners.
 */
public class ApiRequest {

    private final Context context;
    private final String url;

    public ApiRequest(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * Nothing is sent until this runs. Volley calls the listener or the error listener back on the
     * main thread, so both may touch views.
     */
    public void execute(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        MyVolleySingleton.getInstance(context).getRequestQueue().add(request);
    }
}

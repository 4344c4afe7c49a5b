/*
 * Lists the station's promotions. newInstance stores them as JSON text in the fragment arguments,
 * and onActivityCreated parses that text with Gson into Promo objects for a promoAdapter. A tap
 * opens PromoDetalle with a shared-element transition from the tapped row. Pull-to-refresh fetches
 * a new list, stores it in the session and replaces the adapter's items in place. When there were
 * no promotions at creation, the list is hidden, a message is shown and no refresh listener is
 * attached.
 */
package radio.uniradio.com.stereo100;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class promos extends Fragment {


    /**
     * Static, so it is shared by all instances and replaced by each call to newInstance.
     */
    static Session session;
    /**
     * JSON text of the promotion array, from the arguments and then replaced after each refresh.
     */
    private String items;
    private promoAdapter adapter;
    private RecyclerView recView;
    SwipeRefreshLayout swipeContainer;



    /**
     * Arguments are set only when promotions exist, so null arguments later mean there is nothing
     * to show.
     */
    public static promos newInstance(Session s) {
        promos fragment = new promos();
        session = s;
        Bundle bundle = new Bundle();
        if(session.getEstacion().getPromociones()!= null){
            // The promotion array's toString gives its JSON text, which Gson parses in
            // onActivityCreated.
            bundle.putString("items",session.getEstacion().getPromociones().toString());
            fragment.setArguments(bundle);
        }
        return fragment;
    }
    public promos() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_promos, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        TextView sMsj= getActivity().findViewById(R.id.sectionInfo_msj);
        recView = getActivity().findViewById(R.id.RecView1);
        swipeContainer = getActivity().findViewById(R.id.swipeContainerp);
        if (bundle != null) {
            items = bundle.getString("items");
            Gson gson = new Gson();
            // The TypeToken keeps the ArrayList<Promo> generic type, so Gson builds Promo objects
            // that the adapter's casts can accept.
            Type listType = new TypeToken<ArrayList<Promo>>(){}.getType();
            ArrayList posts = gson.fromJson(items, listType);
            recView = getActivity().findViewById(R.id.RecView1);
            // The adapter keeps this list and changes it in place on refresh.
            adapter = new promoAdapter(posts);

            recView.setAdapter(adapter);
            adapter.setOnItemClickListener(new promoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView,int position) {
                    Bundle bundle_promo = new Bundle();
                    // Only the list position and promo id "0" go in the extras; no promotion data
                    // is passed.
                    bundle_promo.putInt("position",position);
                    bundle_promo.putString("promo_id","0");
                    Intent detalle = new Intent(getActivity(),PromoDetalle.class);
                    detalle.putExtras(bundle_promo);
                    // Pairs the tapped row's view with the transition name "photo" for the
                    // shared-element animation.
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(getActivity(),
                                    Pair.create(itemView, "photo"));
                    getActivity().startActivity(detalle, options.toBundle());
                }
            });

            LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recView.setLayoutManager(manager);
            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,android.R.color.holo_green_light,android.R.color.holo_orange_light,android.R.color.holo_red_light);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh_promos();
                }
            });
        }
        else{
            // Without promotions the swipe container gets no refresh listener, so a pull never
            // reaches refresh_promos.
            recView.setVisibility(View.GONE);
            sMsj.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fetches the promotion list. On success it stores the "promociones" array in the session,
     * serializes and parses it the same way as onActivityCreated, then clears and refills the
     * adapter's list before notifying. A missing array leaves the current list unchanged; the
     * spinner is stopped on every path.
     */
    private void refresh_promos() {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, "https://api.station.example/streaming/promociones/lista/stereo100/un", new JSONObject(), new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The session is updated before re-reading, so a later newInstance
                            // with this session starts from the refreshed list.
                            session.getEstacion().setPromociones(response.getJSONArray("promociones"));
                            items = session.getEstacion().getPromociones().toString();
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<Promo>>(){}.getType();
                            ArrayList posts = gson.fromJson(items, listType);
                            // Clearing before setData is needed because setData only appends;
                            // without it the old rows would remain.
                            adapter.clearData();
                            adapter.setData(posts);
                            // Needed because neither clearData nor setData notifies the
                            // RecyclerView.
                            adapter.notifyDataSetChanged();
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
}

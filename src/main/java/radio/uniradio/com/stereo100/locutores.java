/*
 * A fragment that lists the station's speakers. newInstance keeps the session in a static field
 * and passes the locutores JSON array as a string argument. onActivityCreated parses that string
 * with Gson into Locutor objects, binds them through locutoresAdapter to a RecyclerView in the
 * activity layout, and lays them out in one column. Tapping a row opens DetalleLocutor with the
 * row position and a shared-element transition, unless that speaker's sectionInfo_tx is empty.
 */
package radio.uniradio.com.stereo100;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

public class locutores extends Fragment {
    private RecyclerView recView;
    private locutoresAdapter adapter;
    private String items;
    /**
     * Static, so it is shared by every instance; the last newInstance call decides which session
     * the click handler reads.
     */
    static Session session;
    public locutores() {
        // Required empty public constructor
    }
    public static locutores newInstance(Session s) {
        locutores fragment = new locutores();
        session = s;
        Bundle args = new Bundle();
        // The speakers travel as JSON text in the arguments and are parsed back in
        // onActivityCreated.
        args.putString("items", session.getEstacion().getLocutores().toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_locutores, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Expects arguments set by newInstance; the no-argument constructor alone supplies none.
        items = getArguments().getString("items");
        Gson gson = new Gson();
        // A TypeToken keeps the generic element type, so Gson builds Locutor objects instead of
        // plain maps.
        Type listType = new TypeToken<ArrayList<Locutor>>(){}.getType();


        ArrayList list = gson.fromJson(items, listType);


        // Looked up through the activity, so the view must be in the activity's hierarchy by the
        // time this runs.
        recView = getActivity().findViewById(R.id.RecView2);

        adapter = new locutoresAdapter(list);
        recView.setAdapter(adapter);


        adapter.setOnItemClickListener(new locutoresAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                //The code that is executed when you press an item goes here!
                try {
                    //Se valida que no traiga notas en blanco.
                    if(session.getEstacion().getLocutores().getJSONObject(position).get("sectionInfo_tx").toString().equals("")){

                    }else{

                        Intent intent = new Intent(getActivity(), DetalleLocutor.class);
                        Bundle b=new Bundle();
                        b.putInt("position", position);
                        intent.putExtras(b);
                        // Get the transition name from the string
                        String transitionName = "photo";

                        // Ties the tapped row view to the name "photo" for the shared-element
                        // animation.
                        Pair pair = Pair.create(v, transitionName);

                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(getActivity(),
                                        pair);

                        getActivity().startActivity(intent, options.toBundle());
                    }
                }catch (JSONException f){

                }

            }
        });

        // A span count of 1 gives a single-column list.
        GridLayoutManager gridManager = new GridLayoutManager(getActivity(), 1);



        recView.setLayoutManager(gridManager);

    }
}

/*
 * A RecyclerView adapter that shows Locutor entries, each as its name plus an image loaded with
 * Picasso. All rows use one layout and one view type. Each pViewHolder sets a click listener on
 * its row in the constructor. The listener forwards the row view and its layout position to the
 * optional OnItemClickListener.
 */
package radio.uniradio.com.stereo100;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class locutoresAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds Locutor objects typed as Object; getItem and configureViewHolder cast them back.
     */
    private List<Object> items;
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public locutoresAdapter(List<Object> items) {
        this.items = items;
    }
    /**
     * Appends to the current items rather than replacing them.
     */
    public void setData(List<Object> list) {
        this.items.addAll(list);
    }
    public Locutor getItem(int position) {
        return (Locutor) items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_locutor, parent, false);
        return new pViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {


        configureViewHolder((pViewHolder) holder, position);

    }

    private void configureViewHolder(pViewHolder holder, int position) {
        // Assumes every element is a Locutor; any other type would fail this cast.
        final Locutor locutor = (Locutor) items.get(position);


        holder.getTitulo().setText(locutor.getSectionInfo_nm());


        // Picasso loads the image asynchronously into the holder's view.
        Picasso.with(holder.getImg().getContext()).load(locutor.getImg()).into(holder.getImg());


    }


    @Override
    public int getItemViewType(int position) {
        // A constant view type, so every row uses the same holder and layout.
        return 1;
    }



    public class pViewHolder extends RecyclerView.ViewHolder  {

        //locutores TextView
        private CircleImageView img;
        private TextView titulo;



        public pViewHolder(View v) {
            super(v);


            //locutores Items
            titulo = itemView.findViewById(R.id.lname);
            img = itemView.findViewById(R.id.imgLocutor);



            // Clicks that come before a listener is set are ignored, and the layout position
            // reflects where the row currently sits.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(itemView, getLayoutPosition());
                }
            });


        }

        /*********** locutores *********************/
        public CircleImageView getImg() {

            return img;
        }

        public TextView getTitulo() {
            return titulo;
        }

    }

}

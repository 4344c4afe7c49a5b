/*
 * Shows Promo items in a RecyclerView, each row as a network image and a title, and forwards row
 * taps to an optional listener with the row's position. The list passed to the constructor is kept
 * and changed in place by clearData and setData, which don't notify the view, so callers must
 * notify after changing it. Every row uses the same view type and layout.
 */
package radio.uniradio.com.stereo100;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

public class promoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, so clearing it also clears the caller's list. Elements must
     * be Promo, since getItem and binding cast each one.
     */
    private List<Object> items;

    private OnItemClickListener listener;

    /**
     * A null listener is allowed; taps are then ignored.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public promoAdapter(List<Object> items) {
        this.items = items;

    }

    public void clearData() {
        items.clear();
    }

    /**
     * Appends to the current items instead of replacing them, so call clearData first for a full
     * replacement.
     */
    public void setData(List<Object> list) {
        items.addAll(list);
    }

    public Promo getItem(int position) {
        return (Promo) items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // A single constant type, so every row goes through the same holder and layout.
        return 1;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_promo, parent, false);
        return new pViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        configureViewHolder((pViewHolder) holder, position);
    }

    private void configureViewHolder(pViewHolder vh, int position) {
        Promo promo = (Promo) items.get(position);
        // The image comes from the shared Volley ImageLoader; the default image is shown while
        // loading and also when the load fails.
        ImageLoader imageLoader = MyVolleySingleton.getInstance(vh.getImg().getContext()).getImageLoader();
        vh.getImg().setImageUrl(promo.getImg(), imageLoader);
        vh.getImg().setDefaultImageResId(R.drawable.default_img);
        vh.getImg().setErrorImageResId(R.drawable.default_img);
        vh.getTitulo().setText(promo.getSectionInfo_dc());
    }


    public class pViewHolder extends RecyclerView.ViewHolder {
        private NetworkImageView img;
        private TextView titulo;

        public pViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.imgPromo);
            titulo = itemView.findViewById(R.id.tituloPromo);
            // The position is read with getLayoutPosition at tap time, not captured at bind time,
            // so it follows rows that have moved.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });

        }

        public NetworkImageView getImg() {
            return img;
        }

        public TextView getTitulo() {
            return titulo;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView,int position);
    }

}

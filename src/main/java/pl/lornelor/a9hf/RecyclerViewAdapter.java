/*
 * Binds a list of BandModel entries to card views in a RecyclerView and passes taps to a single
 * OnItemClickListener. onCreateViewHolder picks one of three layouts and registers the adapter as
 * the click handler on the card and, when the layout has one, on its addfav icon. onBindViewHolder
 * fills the text fields, loads the image through Picasso, tags the card and icon with the entry,
 * and styles the card by its date. Each bind re-reads the stored favourite ids into calendarFavs,
 * so the heart icon follows the saved set. onClick reads the tag back to report which entry was
 * tapped and whether the icon or the card was hit.
 */
package pl.lornelor.a9hf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * Adapter to display recycler view.
 */

public class RecyclerViewAdapter
    extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>  implements View.OnClickListener
 {

    /**
     * Held by reference and not copied, so getItemCount and onBindViewHolder always read the
     * caller's current list.
     */
    private List<BandModel> items;
    private OnItemClickListener onItemClickListener;
    /**
     * Selects item_recycler_nonsq instead of item_recycler, but only when layoutID is not above
     * zero.
     */
    private boolean nonsquare= false;
     private int layoutID = 0;
     /**
      * Scratch buffer for favourite ids, cleared and refilled from preferences on every bind that
      * finds an addfav icon.
      */
     private ArrayList<Integer> calendarFavs = new ArrayList<>();


     private SharedPreferences mSharedPreferences;

    /**
     * Each constructor sets at most one layout option and leaves the others at their defaults
     * (nonsquare false, layoutID 0), so this one inflates item_recycler.
     */
    public RecyclerViewAdapter(List<BandModel> items) {
        this.items = items;

    }

     /**
      * Only a value above zero is used as a layout resource; zero or below falls back to the
      * default layout.
      */
     public RecyclerViewAdapter(List<BandModel> items, int layoutID) {
         this.items = items;
         this.layoutID = layoutID;
     }

    public RecyclerViewAdapter(List<BandModel> items, boolean nonsquare) {
        this.items = items;
        this.nonsquare=nonsquare;
    }

    /**
     * onClick calls this listener without a null check, so it must be set before the first tap.
     */
    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Precedence is layoutID above zero, then nonsquare, then the default; for example new
        // RecyclerViewAdapter(items, true) inflates item_recycler_nonsq.
        if (layoutID>0) v = LayoutInflater.from(parent.getContext()).inflate(layoutID, parent, false);
        else
        if(nonsquare) v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_nonsq, parent, false);
        else v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler, parent, false);
        // The adapter handles every click itself and recovers the entry later from the view tag
        // set in onBindViewHolder.
        v.setOnClickListener(this);

         // Layouts without an addfav view return null here and get no icon handler.
         ImageView imageView = v.findViewById(R.id.addfav);
         if (imageView != null) {
             imageView.setOnClickListener(this);
         }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final BandModel item = items.get(position);


        // The else branch sets VISIBLE again because a recycled holder may have been hidden by an
        // earlier entry with an empty title.
        if (item.getText().equals("")) holder.text.setVisibility(View.GONE);
        else {
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(item.getText());
        }

         // catText and line1Text exist only in some layouts, so both are null-checked before use.
         if (holder.catText != null) {
             if (item.getCategory().equals("")) holder.catText.setVisibility(View.GONE);
             else {
                 holder.catText.setVisibility(View.VISIBLE);
                 holder.catText.setText(item.getCategory());
             }
         }


        if (holder.line1Text != null) {
         // A null line1 falls into the else branch; only an empty string hides the view.
         if (item.getLine1() != null && item.getLine1().equals("")) holder.line1Text.setVisibility(View.GONE);
         else {
             holder.line1Text.setVisibility(View.VISIBLE);
             // With an empty line2 only line1 is shown; otherwise both are joined on two lines, so
             // "A" and "B" display as "A\nB".
             if (item.getLine2() != null) if (item.getLine2().equals("")) holder.line1Text.setText(item.getLine1());
                 else holder.line1Text.setText(item.getLine1() + "\n" + item.getLine2());

            }
        }

        // remove old image to avoid desynchro
        holder.image.setImageBitmap(null);
        Picasso.get().load(item.getImage()).into(holder.image);

        // onClick reads this tag back to tell the listener which entry was tapped.
        holder.itemView.setTag(item);

         ImageView imageView = holder.itemView.findViewById(R.id.addfav);
         if (imageView != null) {
             imageView.setTag(item);
             // set icon appropriately
             mSharedPreferences = holder.image.getContext()
                     .getSharedPreferences(holder.image.getContext().getPackageName(), Context.MODE_PRIVATE);
             // Re-read on every bind so a favourite toggled elsewhere shows without recreating the
             // adapter. An absent or empty set leaves calendarFavs empty.
             Set<String> set = mSharedPreferences.getStringSet("calendarfavs", null);
             calendarFavs.clear();
             if (set != null && !set.isEmpty()) {
                 for (String s : set) {
                     // Each stored string is parsed as an integer; a non-numeric entry throws
                     // NumberFormatException during the bind.
                     calendarFavs.add(Integer.valueOf(s));
                 }
             }

             // Both branches set an icon so a recycled view never keeps the previous entry's heart
             // state.
             if (calendarFavs.contains(item.getId())) {
                 imageView.setImageResource(R.drawable.ic_favorite_black_24dp);
             } else
                 imageView.setImageResource(R.drawable.ic_favorite_transparent_24dp);

         }

        // grey out items whose date is already in the past
        if (holder.line1Text != null) {
            // Compares against the current time at bind. A null date counts as not past. This
            // whole styling block runs only for layouts that have line1Text.
            if(item.getDate() != null && item.getDate().before(Calendar.getInstance().getTime())) {
            if (holder.line1Text != null) holder.line1Text.setTextColor(Color.rgb(100, 100, 100));
            if (holder.catText != null) holder.catText.setTextColor(Color.rgb(0, 0, 0));
            if (holder.text != null) holder.text.setTextColor(Color.rgb(100, 100, 100));

            // A saturation of 0 renders the image in greyscale, and alpha 200 out of 255 dims it
            // slightly.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            if (holder.image != null) {
                holder.image.setColorFilter(filter);
                holder.image.setAlpha(200);
            }
        } else {
            // The colours and image filter are restored explicitly because a recycled holder may
            // still carry the grey style from a past entry.
            if (holder.line1Text != null) holder.line1Text.setTextColor(Color.rgb(184, 30, 49));
            if (holder.catText != null) holder.catText.setTextColor(Color.rgb(0, 0, 0));
            if (holder.text != null) holder.text.setTextColor(Color.rgb(184, 30, 49));
            if (holder.image != null) {
                holder.image.setColorFilter(null);
                holder.image.setAlpha(255);
            }
        }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(final View v) {
         // An ImageView source is treated as the addfav icon and anything else as the card; both
         // callbacks receive the BandModel taken from the tag.
         if (v instanceof  ImageView) this.onItemClickListener.onAddFavClick(v, (BandModel) v.getTag());
         else this.onItemClickListener.onItemClick(v, (BandModel) v.getTag());
    }

    public interface OnItemClickListener {
        void onItemClick(View view, BandModel obj);
        void onAddFavClick(View view, BandModel obj);
    }

 


    /**
     * Looks up the views once per inflation; catText and line1Text stay null when the inflated
     * layout lacks those ids.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView text;
        public TextView catText;
        public TextView line1Text;

        public ViewHolder(final View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            text = itemView.findViewById(R.id.text);
            catText = itemView.findViewById(R.id.categoryTxt);
            line1Text = itemView.findViewById(R.id.text2);

        }
    }

}

/*
 * Lists radio stations with a logo, a name, a current-track line and a favorite button, and can
 * narrow the list by a name prefix. Two list fields are kept: mOriginalValues holds the full set
 * and mDataList holds what is shown, which the Filter swaps in publishResults. Each bind starts a
 * GetMusicDetails task that fetches track metadata off the main thread and then fills or hides the
 * track line. The favorite button writes through Utils.setLocalStations twice, once to the
 * station's own language list and once to the shared "Favorites" list, which keeps a relabelled
 * copy.
 */
package com.cq.gmaillite.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cq.gmaillite.ParsingHeaderData;
import com.cq.gmaillite.R;
import com.cq.gmaillite.Utils;
import com.cq.gmaillite.listeners.RecyclerViewClickListener;
import com.cq.gmaillite.models.RadioStationList;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.net.URL;
import java.util.ArrayList;

public class RadioListAdapter extends RecyclerView.Adapter<RadioListAdapter.ViewHolder> {
    /**
     * Both fields start as the same list object and part only when a non-empty filter result
     * replaces mDataList.
     */
    private ArrayList<RadioStationList> mDataList, mOriginalValues;
    private Context ctx;
    private RecyclerViewClickListener mlistener;

    public RadioListAdapter(ArrayList<RadioStationList> dataList, Context context, RecyclerViewClickListener listener) {
        mDataList = dataList;
        mOriginalValues = dataList;
        ctx = context;
        mlistener = listener;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public RadioListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.radio_list_items, parent, false);
        return new RadioListAdapter.ViewHolder(v, mlistener);
    }

    @Override
    public void onBindViewHolder(@NonNull final RadioListAdapter.ViewHolder holder, int position) {
        Picasso.get().load(mDataList.get(position).getLogo()).placeholder(R.drawable.ic_music).error(R.drawable.ic_report).into(holder.imgView);
        holder.stationName.setText(mDataList.get(position).getName());
        // A new task starts on every bind, including each rebind after notifyDataSetChanged, and
        // it writes into this holder's track view when it finishes.
        new GetMusicDetails(mDataList.get(position).getUrl(), holder).execute();
        // Both branches set a drawable, so a recycled holder never keeps the previous station's
        // heart.
        if (mDataList.get(position).isFavorites()) {
            holder.btnFav.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_favorite_filled));
        } else {
            holder.btnFav.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_favorite_border));
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread after performFiltering; for an empty constraint this
                // puts back the very mOriginalValues list, not a copy.
                mDataList = (ArrayList<RadioStationList>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<RadioStationList> FilteredArrList = new ArrayList<>();

                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<>(mDataList); // saves the original data in mOriginalValues
                }

                /********
                 *
                 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns FilteredArrList(Filtered)
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    constraint = constraint.toString().toLowerCase();
                    // Filtering always scans the full list, so widening the query after narrowing
                    // it brings hidden stations back.
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String data = mOriginalValues.get(i).getName();
                        // Lower-casing both sides makes the match case-insensitive and
                        // prefix-only: "Ra" keeps "Radio One" but drops "Big Radio".
                        if (data.toLowerCase().startsWith(constraint.toString())) {
                            FilteredArrList.add(mOriginalValues.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };

    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imgView;
        private TextView stationName, trackName;
        private RecyclerViewClickListener listener;
        private LinearLayout cardView;
        private ImageButton btnFav;

        ViewHolder(@NonNull final View itemView, RecyclerViewClickListener recyclerViewClickListener) {
            super(itemView);
            listener = recyclerViewClickListener;
            btnFav = itemView.findViewById(R.id.addToFav);
            stationName = itemView.findViewById(R.id.txtStationName);
            imgView = itemView.findViewById(R.id.bannerImage);
            cardView = itemView.findViewById(R.id.cardView);
            trackName = itemView.findViewById(R.id.track);
            // A tap on the whole row goes to the listener with the adapter position; the favorite
            // button has its own handler below.
            cardView.setOnClickListener(this);
            // Whether a station counts as a favorite depends on contains on the saved "Favorites"
            // list, so it rests on the model's equals. The whole list, not a filtered part of it, is
            // saved under the row's language.
            btnFav.setOnClickListener(view -> {
                // A copy of this row, so that relabelling it "Favorites" below leaves the row's own
                // language as it is.
                RadioStationList choosenRadio = new Gson().fromJson(new Gson().toJson(mDataList.get(getAdapterPosition())), RadioStationList.class);
                // Read fresh from storage on each tap, so the check and the saves below act on the
                // Favorites list as currently stored.
                ArrayList<RadioStationList> radioStationArrayList = Utils.getLocalStations(ctx, "Favorites");
                if (!radioStationArrayList.contains(mDataList.get(getAdapterPosition()))) {
                    mDataList.get(getAdapterPosition()).setFavorites(true);
                    // Persists the flag just set on the station's own language list before the
                    // Favorites list is updated.
                    Utils.setLocalStations(ctx, mOriginalValues, mDataList.get(getAdapterPosition()).getLanguage());
                    btnFav.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_favorite_filled));
                    choosenRadio.setFavorites(true);
                    choosenRadio.setLanguage("Favorites");
                    radioStationArrayList.add(choosenRadio);
                    Utils.setLocalStations(ctx, radioStationArrayList, "Favorites");
                } else {
                    mDataList.get(getAdapterPosition()).setFavorites(false);
                    Utils.setLocalStations(ctx, mOriginalValues, mDataList.get(getAdapterPosition()).getLanguage());
                    btnFav.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_favorite_border));
                    // Removal from the stored favorites, like the contains check, relies on the
                    // model's equals matching this copy.
                    radioStationArrayList.remove(choosenRadio);
                    Utils.setLocalStations(ctx, radioStationArrayList, "Favorites");
                    // Only a row whose language is "Favorites" leaves its list; rows on other lists
                    // just change their icon.
                    if (choosenRadio.getLanguage().equals("Favorites")) {
                        // When mOriginalValues and mDataList are the same list, as they are before
                        // any non-empty filter, the second remove finds nothing and changes
                        // nothing.
                        mOriginalValues.remove(choosenRadio);
                        mDataList.remove(choosenRadio);
                        notifyItemRemoved(getAdapterPosition());
                    }
                }
                // Redraws every row, which also rebinds each visible row and restarts its track
                // task.
                notifyDataSetChanged();
            });
        }

        @Override
        public void onClick(View view) {
            // The listener set at construction receives the clicked view and the current adapter
            // position.
            listener.onClick(view, getAdapterPosition());
        }
    }

    /**
     * A one-shot task for one bound row: it reads track metadata from the station URL in the
     * background and shows the result in the track view captured at construction.
     */
    class GetMusicDetails extends AsyncTask<String, String, String> {
        private String urlMeta, title;
        private TextView txtTitle;

        GetMusicDetails(String metaUrl, ViewHolder viewHolder) {
            urlMeta = metaUrl;
            txtTitle = viewHolder.trackName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                URL url = new URL(urlMeta);
                ParsingHeaderData.TrackData trackData = new ParsingHeaderData().getTrackDetails(url);
                // Title "Song" and artist "Band" give "Song Band"; if any exception is thrown,
                // title stays null and null is returned.
                title = trackData.title + " " + trackData.artist;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Trimming turns an empty title and artist, which join to " ", into "", which
            // onPostExecute treats like null and hides.
            return title == null ? null : title.trim();
        }

        @Override
        protected void onPostExecute(String s) {

            // GONE takes the track line out of the row's layout, and the VISIBLE branch brings it
            // back when the holder is recycled.
            if (TextUtils.isEmpty(s) || s == null) {
                txtTitle.setVisibility(View.GONE);
            } else {
                txtTitle.setVisibility(View.VISIBLE);
                txtTitle.setText(s);
            }
        }
    }
}

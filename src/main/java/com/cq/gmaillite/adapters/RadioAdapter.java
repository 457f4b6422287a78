/*
 * Shows radio stations in a RecyclerView, one inflated horizontal_radio_internal_list row per
 * entry of the list given to the constructor. Binding puts the station name in a text view, loads
 * the logo through Picasso and tints the logo card by the station's favorite flag. A tap on the
 * row's inner layout goes to the shared click listener along with the row's adapter position.
 */
package com.cq.gmaillite.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cq.gmaillite.R;
import com.cq.gmaillite.listeners.RecyclerViewClickListener;
import com.cq.gmaillite.models.RadioStationList;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RadioAdapter extends RecyclerView.Adapter<RadioAdapter.ViewHolder> {

    /**
     * Assigned by reference in the constructor and never copied, so later changes to this list
     * appear only after the adapter is notified.
     */
    private ArrayList<RadioStationList> mdataSet;
    private RecyclerViewClickListener mlistener;
    private Context ctx;

    public RadioAdapter(Context context, ArrayList<RadioStationList> radioStationListArrayList, RecyclerViewClickListener recyclerViewClickListener) {
        ctx = context;
        mdataSet = radioStationListArrayList;
        mlistener = recyclerViewClickListener;

    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public RadioAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so the row takes the parent's layout params while RecyclerView
        // does the attaching; the cast requires the layout's root to be a LinearLayout.
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.horizontal_radio_internal_list, parent, false);
        return new RadioAdapter.ViewHolder(v, mlistener);
    }

    @Override
    public void onBindViewHolder(@NonNull RadioAdapter.ViewHolder holder, int position) {
        holder.stationName.setText(mdataSet.get(position).getName());
        // The music icon shows while the logo loads and the report icon if loading fails; Picasso
        // ties the request to the image view, so a recycled holder shows the newer request.
        Picasso.get().load(mdataSet.get(position).getLogo()).placeholder(R.drawable.ic_music).error(R.drawable.ic_report).into(holder.stationImage);
        // Both branches set a colour, so a recycled card never keeps the tint of the station it
        // showed before.
        if (mdataSet.get(position).isFavorites()) {
            holder.logoCard.setCardBackgroundColor(ctx.getResources().getColor(R.color.colorAccent));
        } else {
            holder.logoCard.setCardBackgroundColor(ctx.getResources().getColor(R.color.cardview_dark_background));
        }
    }

    @Override
    public int getItemCount() {
        return mdataSet.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CardView logoCard;
        private TextView stationName;
        private LinearLayout linearLayout;
        private RecyclerViewClickListener mListener;
        private ImageView stationImage;

        ViewHolder(@NonNull View itemView, RecyclerViewClickListener listener) {
            super(itemView);
            mListener = listener;
            linearLayout = itemView.findViewById(R.id.linearLayoutTv);
            stationName = itemView.findViewById(R.id.txtstationName);
            stationImage = itemView.findViewById(R.id.txtstationImage);
            logoCard = itemView.findViewById(R.id.logoCard);
            // Only this inner layout takes clicks, so a tap elsewhere on the row is not reported.
            linearLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row is being
            // removed at the moment of the tap.
            mlistener.onClick(view, getAdapterPosition());
        }
    }
}

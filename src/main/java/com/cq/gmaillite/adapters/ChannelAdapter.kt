/*
 * Shows a list of RadioStationList items, one row per station, each with its name and a logo
 * fetched by Picasso. The list is only read here, so its size at each getItemCount call sets the
 * row count.
 */
package com.cq.gmaillite.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.cq.gmaillite.R
import com.cq.gmaillite.models.RadioStationList
import com.squareup.picasso.Picasso

class ChannelAdapter(private val stations: ArrayList<RadioStationList>) : RecyclerView.Adapter<ChannelAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
         val view = LayoutInflater.from(parent.context).inflate(R.layout.horizontal_radio_internal_list,parent,false)
        return  ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return  stations.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.stationName.text = stations[position].name
        // Picasso shows ic_music while the logo loads and ic_report if loading fails; into() also
        // cancels an earlier load still pending for a reused ImageView.
        Picasso.get().load(stations[position].logo).placeholder(R.drawable.ic_music).error(R.drawable.ic_report).into(holder.stationImage)

    }

    /**
     * Looks up the row's views once per inflated layout, so each bind only sets values.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val linearLayout : LinearLayout = itemView.findViewById(R.id.hindiCard)
        val stationName : TextView = itemView.findViewById(R.id.hindiStationName)
        val stationImage : ImageView = itemView.findViewById(R.id.hindiImage)
        val logoCard : CardView = itemView.findViewById(R.id.stationlogo)
    }


}

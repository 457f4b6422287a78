/*
 * Shows one row per language name, each holding a horizontal list of that language's stations read
 * from stations/radio/<name>. Binding a row attaches a Firebase listener that fills the row's
 * nested RecyclerView. Recycling the row removes that listener through the holder's stopListening.
 * A tapped station is passed out through onStationClick.
 */
package com.cq.gmaillite.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cq.gmaillite.R
import com.cq.gmaillite.models.RadioStationList
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase

class LanguageAdapter(private val context: Context, private val channelList: List<String>,
                      private val onStationClick: (RadioStationList) -> Unit) :
    RecyclerView.Adapter<LanguageAdapter.ViewHolder>() {
    /**
     * Shared by every nested station list, so station item views that leave one language row can
     * be reused by another.
     */
    private val viewPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.language_holder,parent,false)
        return  ViewHolder(view)
    }

    override fun getItemCount(): Int {
       return  channelList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.textView.text = channelList.get(position)

        // Every bind creates a fresh list and a new listener. A rebound row therefore starts empty
        // and refills as Firebase replays the children; the listener is removed when the row is
        // recycled.
        var cList = ArrayList<RadioStationList>()

        var  reference = FirebaseDatabase.getInstance().getReference("stations").child("radio").child(channelList.get(position))
        val listener = reference.addChildEventListener(object :ChildEventListener{
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {

                // Each child must deserialize to RadioStationList; a child with no value makes
                // getValue return null and the !! throw.
                val c = snapshot.getValue(RadioStationList::class.java)!!

                cList.add(c)

                holder.recyclerView.apply {
                    layoutManager = LinearLayoutManager(holder.recyclerView.context, RecyclerView.HORIZONTAL, false)

                    // Rebuilt on every added child with the whole list so far; the click gives an
                    // index, which is mapped back to cList so the station itself is passed on.
                    val adapter = RadioAdapter(context, cList) { _, index -> onStationClick(cList[index]) }

                    this.adapter = adapter

                    recycledViewPool = viewPool
                }

            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {

            }

            override fun onChildRemoved(snapshot: DataSnapshot) {

            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {

            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
        // Kept on the holder because onViewRecycled receives only the holder, not this reference
        // or listener.
        holder.stopListening = { reference.removeEventListener(listener) }

    }

    override fun onViewRecycled(holder: ViewHolder) {
        // A holder that was never bound still has the default no-op lambda.
        holder.stopListening()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val recyclerView: RecyclerView = itemView.findViewById(R.id.rv_child)
        val textView: TextView = itemView.findViewById(R.id.textView)
        var stopListening: () -> Unit = {}

    }
}

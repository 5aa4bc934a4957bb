/*
 * A RecyclerView adapter that shows one row per Lap. onCreateViewHolder inflates lap_adapter_view,
 * and the holder finds its three TextViews once. onBindViewHolder then fills in the title, a time
 * string built from fractions by secondsToTimeString, and a locale-formatted date. The adapter
 * keeps the list reference it is given, so the RecyclerView shows changes to that list only after
 * it is notified.
 */
package com.brimevel.makkahclock.model

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.fragment.secondsToTimeString
import com.brimevel.makkahclock.watch.Lap
import java.util.Date

class LapListAdapter(private val data: List<Lap>) :
    RecyclerView.Adapter<LapListAdapter.LapHolderView>() {
    /**
     * Looks up the row's views once, so binding doesn't repeat findViewById on every scroll.
     */
    inner class LapHolderView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView
        val fractionTextView: TextView
        val dateTextView: TextView

        init {
            titleTextView = itemView.findViewById(R.id.textViewTitle)
            // Clears any pending input-method composing text on the view.
            titleTextView.clearComposingText()
            fractionTextView = itemView.findViewById(R.id.textViewFractions)
            fractionTextView.clearComposingText()
            dateTextView = itemView.findViewById(R.id.textViewDate)
            dateTextView.clearComposingText()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LapHolderView {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.lap_adapter_view, parent, false)
        return LapHolderView(itemView)
    }

    override fun onBindViewHolder(holder: LapHolderView, position: Int) {
        val lap = data[position]
        holder.titleTextView.text = lap.title
        holder.fractionTextView.text = secondsToTimeString(lap.fractions)
        // lap.date is passed to Date(Long), which reads it as epoch milliseconds.
        val date = Date(lap.date)
        // toLocaleString formats the date with the device's default locale and time zone.
        holder.dateTextView.text = date.toLocaleString()
    }

    /**
     * One row per list entry, so an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return data.size
    }
}

/*
 * Shows a list of alarms as rows with the title, the formatted date, a repeat label, an on/off
 * switch, and edit and delete buttons. Delete, edit, list refresh and the expired dialog are
 * passed to the delegate, with row actions identified by position. The switch handler saves the
 * alarm through the database DAO and starts or removes its worker through AlarmManager.shared.
 * Binding also turns off and saves a one-time alarm whose time has passed.
 */
package com.brimevel.makkahclock.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.helper.App
import com.brimevel.makkahclock.model.alarm.AlarmManager
import com.brimevel.makkahclock.model.alarm.AlarmModel
import com.brimevel.makkahclock.model.alarm.toDate
import com.brimevel.makkahclock.model.database.AppDatabase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange

class AlarmListAdapter(private val items: List<AlarmModel>) : RecyclerView.Adapter<AlarmListAdapter.AlarmHolderView>() {

    /**
     * Assigned in onCreateViewHolder, which RecyclerView always calls before the first bind that
     * uses it.
     */
    private lateinit var database:AppDatabase
    var delegate: AlarmListAdapterDelegate? = null

    inner class AlarmHolderView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textViewTitle: TextView = itemView.findViewById(R.id.textViewTitle)
        val textViewSubtitle: TextView = itemView.findViewById(R.id.textViewSubtitle)
        val editButton: ImageButton = itemView.findViewById(R.id.editButton)
        val deleteButton: ImageButton = itemView.findViewById(R.id.buttonDelete)
        val alarmSwitch : Switch = itemView.findViewById(R.id.alarmSwitch)

        init {
            textViewTitle.clearComposingText()
            textViewSubtitle.clearComposingText()
            alarmSwitch.clearComposingText()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlarmHolderView {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.alarm_list_item_view, parent, false)
        // Each new holder creates an AppDatabase from the application context and replaces the
        // shared field.
        database = AppDatabase(App.instance!!.applicationContext)
        return AlarmHolderView(v)
    }

    override fun onBindViewHolder(holder: AlarmHolderView, position: Int) {
        val item = items[position]

        holder.textViewTitle.text = item.title
        // Gives day, short month, year and 12-hour time with seconds and AM/PM; Locale.US keeps
        // the month and marker in English.
        val dateformat = SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.US)
        val date = item.date.toDate()

        val formattedDate = dateformat.format(date)
        val isOn = item.isOn

        // A recycled holder still carries the listener of its previous item; detach it
        // so setting the switch state below does not toggle that other alarm.
        holder.alarmSwitch.setOnCheckedChangeListener(null)

        // Repeat mode 0 is the one-time case, and only it can expire: a past date forces the
        // switch and flags off, saves the row and labels it Expired.
        if ( item.repeatMode == 0) {
            if (item.date.toDate() < Date()) {
                holder.alarmSwitch.isChecked = false
                item.isOn = false
                item.isScheduled = false
                database.alarmDao().insert(item)
                holder.textViewSubtitle.text = "$formattedDate - Expired"
            }else {
                // The label is the Repeats constant whose ordinal equals repeatMode; a value
                // outside the enum's range throws.
                val mode = Repeats.values()[item.repeatMode]
                holder.textViewSubtitle.text = "$formattedDate - $mode"
                holder.alarmSwitch.isChecked = isOn
            }
        }else {
                val mode = Repeats.values()[item.repeatMode]
                holder.textViewSubtitle.text = "$formattedDate - $mode"
                holder.alarmSwitch.isChecked = isOn
        }

        // The handlers capture the position at bind time, and the delegate uses it as an index.
        holder.deleteButton.setOnClickListener {
            this.delegate?.deleteItem(position)
        }

        holder.editButton.setOnClickListener {
            this.delegate?.editItem(position)
        }

        // Every branch saves the alarm before or after changing its worker, then asks the delegate
        // to refresh the list.
        holder.alarmSwitch.onCheckedChange { buttonView, isChecked ->
            // As at bind, only a one-time alarm (repeat mode 0) expires.
            if (isChecked && item.repeatMode == 0 && date < Date()) {
                holder.alarmSwitch.isChecked = false
                AlarmManager.shared.deleteWorker(item.stringID)
                item.isOn = false
                item.isScheduled = false
                database.alarmDao().insert(item)
                delegate?.refreshRecyclerView()
                delegate?.showExpiredDialog()
            }else if (isChecked) {
                item.isScheduled = true
                item.isOn = true
                database.alarmDao().insert(item)
                AlarmManager.shared.runWorker(item)
                delegate?.refreshRecyclerView()
            }else {
               item.isScheduled = false
               item.isOn = false
                database.alarmDao().insert(item)
                AlarmManager.shared.deleteWorker(item.stringID)
                delegate?.refreshRecyclerView()
            }
        }
    }

    /**
     * The count follows the list given to the constructor, which this adapter never changes.
     */
    override fun getItemCount(): Int = this.items.size
}

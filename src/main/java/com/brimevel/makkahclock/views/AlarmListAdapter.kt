/*
 * Backs a ListView with Alarm objects held in memory and mirrored to a private binary file. The
 * constructor loads the file. add, update and delete change the list and then rewrite the whole
 * file through save, which also asks the view to redraw. getView puts the title on the first line
 * of a two-line system row, and the date or week days plus the time, formatted by DateTime, on the
 * second.
 */
package com.brimevel.makkahclock.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.brimevel.makkahclock.model.alarm.Alarm
import com.brimevel.makkahclock.model.alarm.DateTime
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File

/**
 * The AlarmMe list: every change is written to the app's private file "alarms", which
 * updateAlarms reads back, so the alarms outlive the screen and the process.
 */
class AlarmListAdapter(private val context: Context) : BaseAdapter() {
    private val file = File(context.filesDir, "alarms")
    private val dateTime = DateTime(context)
    private val alarms = ArrayList<Alarm>()

    init {
        // Loading here means alarms already on disk show as soon as the adapter is attached.
        updateAlarms()
    }

    override fun getCount(): Int = alarms.size

    override fun getItem(position: Int): Alarm = alarms[position]

    /**
     * Ids are positions, so they shift after a delete.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused, and both texts are overwritten on every call.
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(android.R.layout.simple_list_item_2, parent, false)
        val alarm = alarms[position]
        view.findViewById<TextView>(android.R.id.text1).text = alarm.title
        // occurence 1 lists the checked days, for example "Sun, Tue 08:40 PM" in English on a
        // 12-hour clock. Any other value shows the full date.
        val day = if (alarm.occurence == 1) dateTime.formatDays(alarm) else dateTime.formatDate(alarm)
        view.findViewById<TextView>(android.R.id.text2).text = "$day ${dateTime.formatTime(alarm)}"
        return view
    }

    fun add(alarm: Alarm?) {
        alarm ?: return
        alarms.add(alarm)
        save()
    }

    /**
     * The alarm is one of this list's items, already changed in place.
     */
    fun update(alarm: Alarm?) {
        save()
    }

    fun delete(position: Int) {
        // An out-of-range position throws here, before anything is written.
        alarms.removeAt(position)
        save()
    }

    fun updateAlarms() {
        alarms.clear()
        if (file.exists()) {
            // Must read in save's exact order: the count, then each alarm's title, date,
            // occurence, days and enabled. A change to one side alone misreads the file, and a
            // truncated file throws EOFException.
            DataInputStream(file.inputStream().buffered()).use { input ->
                repeat(input.readInt()) {
                    alarms.add(Alarm(context).apply {
                        title = input.readUTF()
                        date = input.readLong()
                        occurence = input.readInt()
                        days = input.readInt()
                        enabled = input.readBoolean()
                    })
                }
            }
        }
        notifyDataSetChanged()
    }

    fun onSettingsUpdated() {
        notifyDataSetChanged()
    }

    private fun save() {
        // outputStream truncates and rewrites the file whole, and use closes the stream, which
        // flushes the buffer. writeUTF throws for a title over 65535 encoded bytes.
        DataOutputStream(file.outputStream().buffered()).use { output ->
            output.writeInt(alarms.size)
            for (alarm in alarms) {
                output.writeUTF(alarm.title)
                output.writeLong(alarm.date)
                output.writeInt(alarm.occurence)
                output.writeInt(alarm.days)
                output.writeBoolean(alarm.enabled)
            }
        }
        notifyDataSetChanged()
    }
}

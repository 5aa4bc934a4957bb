package com.brimevel.makkahclock.alarms

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.brimevel.makkahclock.helper.App
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import kotlin.concurrent.thread

/**
 * Robolectric's Spinner.setSelection calls the listener at once with no view; with this on it
 * selects as a device does and calls it after layout with the selected view.
 */
fun realSpinnerSelection(on: Boolean) {
    if (on) System.setProperty("robolectric.useRealSpinnerSelection", "true")
    else System.clearProperty("robolectric.useRealSpinnerSelection")
}

fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

/** The states of the work tagged [tag]. */
fun states(tag: String): List<WorkInfo.State> =
    WorkManager.getInstance(App.instance!!).getWorkInfosByTag(tag).get().map { it.state }

/** The repeat interval in days of the one work tagged [tag], 0 for one-time work. */
fun periodDays(tag: String): Long {
    val info = WorkManager.getInstance(App.instance!!).getWorkInfosByTag(tag).get().single()
    var days = -1L
    thread { // Room refuses the main thread
        val spec = WorkManagerImpl.getInstance(App.instance!!).workDatabase.workSpecDao().getWorkSpec(info.id.toString())!!
        days = if (spec.isPeriodic) spec.intervalDuration / 86_400_000 else 0
    }.join()
    return days
}

/** Presses the positive button of the latest dialog (a date, time or days picker). */
fun <D : Dialog> pickInLatestDialog(set: D.() -> Unit) {
    @Suppress("UNCHECKED_CAST")
    val dialog = ShadowDialog.getLatestDialog() as D
    dialog.set()
    (dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    settle()
}

fun AppCompatActivity.click(id: Int) {
    findViewById<android.view.View>(id).performClick()
    settle()
}

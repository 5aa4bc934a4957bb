/*
 * Shows a short toast only when context and message are both non-null and the message is not
 * empty; otherwise it does nothing.
 */
package com.brimevel.makkahclock.views

import android.content.Context
import android.widget.Toast

object MessageToasts {

    private val toast: Toast? = null

    fun showToast(context: Context?, message: String?) {
        if ((context != null) && (message != null) && message.isNotEmpty()) {
            // Show the new toast
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
}

package com.brimevel.makkahclock.model

import androidx.fragment.app.Fragment
import com.brimevel.makkahclock.model.events.CheckInternetState

/**
 * Whether the device has a connected network, asked through CheckInternetState; false when the
 * fragment is not attached.
 */
fun Fragment.isOnline(): Boolean {
    val ctx = context ?: return false
    return CheckInternetState.getInstance(ctx).isOnline
}

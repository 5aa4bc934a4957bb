/*
 * Sums the widths of the underlay buttons, giving 0 for an empty list because reduce throws on
 * empty input.
 */
package com.brimevel.makkahclock.model

class SwipeHelper {
    class UnderlayButton(val intrinsicWidth: Float)
}

private fun List<SwipeHelper.UnderlayButton>.intrinsicWidth(): Float {
    if(this.isEmpty()) {
        return 0.0f
    }
    return this.map { it.intrinsicWidth }.reduce{acc, fl -> acc + fl}
}

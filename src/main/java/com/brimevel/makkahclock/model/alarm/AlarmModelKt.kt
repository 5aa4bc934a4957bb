@file:JvmName("AlarmModelKt")

package com.brimevel.makkahclock.model.alarm

import java.util.Date

/**
 * Epoch milliseconds, so a round trip through toDate keeps the exact instant.
 */
fun Date.toLong(): Long = this.time

fun Long.toDate(): Date = Date(this)

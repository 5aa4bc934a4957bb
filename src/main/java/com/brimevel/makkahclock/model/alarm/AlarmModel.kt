/*
 * Room row for one alarm in table alarms, with times kept as epoch milliseconds converted by the
 * Date and Long extensions below. Each new instance gets a fresh random UUID as stringID.
 */
package com.brimevel.makkahclock.model.alarm

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import java.util.UUID

@Entity(tableName = "alarms")
data class AlarmModel(
    @PrimaryKey(autoGenerate = true) var id: Int,
    var stringID: String = UUID.randomUUID().toString(),
    var title: String = "",
    var repeatMode: Int = 0,
    var date: Long = Date().toLong(),
    var isOn: Boolean = true,
    var isScheduled: Boolean = false,
    var createdDate: Long = Date().toLong(),
)

fun Date.toLong(): Long = this.time

fun Long.toDate(): Date = Date(this)

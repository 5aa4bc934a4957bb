/*
 * Callbacks the alarm list adapter makes for row actions and refreshes.
 */
package com.brimevel.makkahclock.activity

interface AlarmListAdapterDelegate  {
    fun deleteItem(index: Int)
    fun editItem(index: Int)
    fun refreshRecyclerView()
    fun showExpiredDialog()
}

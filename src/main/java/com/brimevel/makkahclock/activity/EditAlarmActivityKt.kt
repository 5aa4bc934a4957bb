package com.brimevel.makkahclock.activity

import java.util.ArrayList

/**
 * Copies into a new mutable list in the same order. An empty array gives an empty list.
 */
internal fun Array<String>.asArrayList(): ArrayList<String> {
    val arrayList = arrayListOf<String>()
    this.forEach {
        arrayList.add(it)
    }
    return arrayList
}

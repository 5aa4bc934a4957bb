// Stand-in for com.schibstedspain.leku.LekuPoi (the leku location picker is not served): the point of
// interest a picker result may carry under "leku_poi"; the app only reads it as a Parcelable.
package com.schibstedspain.leku

import android.os.Parcel
import android.os.Parcelable

class LekuPoi() : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LekuPoi> {
        override fun createFromParcel(source: Parcel): LekuPoi = LekuPoi()

        override fun newArray(size: Int): Array<LekuPoi?> = arrayOfNulls(size)
    }
}

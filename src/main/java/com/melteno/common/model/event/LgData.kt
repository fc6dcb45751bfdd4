/*
 * Parcelable holding two ints and a double; the creator reads the fields back in exactly the order
 * writeToParcel writes them.
 */
package com.melteno.common.model.event

import android.os.Parcel
import android.os.Parcelable

/**
 * LTV growth threshold, from the config's lg = [ltvInFirstDay, timeWindow, multiple].
 */
data class LgData(
    val ltvInFirstDay: Int,
    val timeWindow: Int,
    val multiple: Double,
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(ltvInFirstDay)
        parcel.writeInt(timeWindow)
        parcel.writeDouble(multiple)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LgData> = object : Parcelable.Creator<LgData> {
            // Kotlin evaluates arguments left to right, so the reads follow the write order int,
            // int, double; reordering either side would mix up the fields.
            override fun createFromParcel(parcel: Parcel) =
                LgData(parcel.readInt(), parcel.readInt(), parcel.readDouble())

            override fun newArray(size: Int): Array<LgData?> = arrayOfNulls(size)
        }
    }
}

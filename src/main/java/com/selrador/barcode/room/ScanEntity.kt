/*
 * A data holder with one name field that implements Parcelable. The companion CREATOR builds
 * instances through the Parcel constructor and allocates arrays of nulls when the framework asks.
 */
package com.selrador.barcode.room

import android.os.Parcel
import android.os.Parcelable

data class ScanEntity(
    var name: String = ""
) : Parcelable {
    constructor(parcel: Parcel) : this(
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        // Zero means the parcel carries no file descriptors.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ScanEntity> {
        override fun createFromParcel(parcel: Parcel): ScanEntity {
            return ScanEntity(parcel)
        }

        override fun newArray(size: Int): Array<ScanEntity?> {
            return arrayOfNulls(size)
        }
    }
}

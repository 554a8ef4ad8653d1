/*
 * Holds one contact address and passes it between components as a Parcelable. writeToParcel and
 * the Parcel constructor handle the eight fields in the same order, and that order must stay in
 * step.
 */
package com.selretro.zyc.ui.my.address

import android.os.Parcel
import android.os.Parcelable

class Address : Parcelable {
    var id: String? = null
    var userId = ""
    var contactName = ""
    var contactSex = 1
    var contactPhone = ""
    var contactSite = ""
    var contactAddress = ""
    var isDefault = 0

    constructor()

    /**
     * Null strings come back as empty, so an Address written with a null id is read back with id
     * "".
     */
    constructor(parcel: Parcel) {
        id = parcel.readString() ?: ""
        userId = parcel.readString() ?: ""
        contactName = parcel.readString() ?: ""
        contactSex = parcel.readInt()
        contactPhone = parcel.readString() ?: ""
        contactSite = parcel.readString() ?: ""
        contactAddress = parcel.readString() ?: ""
        isDefault = parcel.readInt()
    }


    /**
     * For site "X" and address "X Road 5", every copy of the site is removed from the address,
     * giving "X  Road 5" with two spaces.
     */
    val addressInfo: String
        get() = "$contactSite ${contactAddress.replace(contactSite, "")}"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(userId)
        parcel.writeString(contactName)
        parcel.writeInt(contactSex)
        parcel.writeString(contactPhone)
        parcel.writeString(contactSite)
        parcel.writeString(contactAddress)
        parcel.writeInt(isDefault)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so it appears as the static field that Parcel readers look up.
     */
    companion object CREATOR : Parcelable.Creator<Address> {
        override fun createFromParcel(parcel: Parcel): Address {
            return Address(parcel)
        }

        override fun newArray(size: Int): Array<Address?> {
            return arrayOfNulls(size)
        }
    }
}

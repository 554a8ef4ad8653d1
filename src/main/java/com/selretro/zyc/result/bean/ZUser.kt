/*
 * Holds a user's profile, balances, counters and roomId, and makes it Parcelable. writeToParcel
 * writes the fields in declaration order with type-specific calls for String, Int, Double and
 * Long. The Parcel constructor reads them back with matching calls in the same order. If one type
 * or position does not match, every field after it is read wrongly.
 */
package com.selretro.zyc.result.bean

import android.os.Parcel
import android.os.Parcelable

class ZUser() : Parcelable {
    var id: String = ""
    var userRealName: String? = ""
    var userEmail: String? = ""
    var userIcon: String? = ""
    var userBirthday: String? = ""
    var userSex: Int = 0
    var userPhone: String? = ""
    var userSite: String? = ""
    var userDetailedAddress: String? = ""
    var invitationCode: String? = ""
    var userName: String? = ""
    var companyName: String? = ""
    /**
     * The three balances are Doubles and go through writeDouble and readDouble, so they must stay
     * that type on both sides.
     */
    var allBalance: Double = 0.0
    var shopBalance: Double = 0.0
    var vipBalance: Double = 0.0

    var purchaseNum: Int = 0
    var productNum: Int = 0
    var collectNum: Int = 0

    var roomId: Long = 0

    constructor(parcel: Parcel) : this() {
        // id is non-null, so a null string read from the parcel falls back to the empty string.
        id = parcel.readString() ?: ""
        userRealName = parcel.readString()
        userEmail = parcel.readString()
        userIcon = parcel.readString()
        userBirthday = parcel.readString()
        userSex = parcel.readInt()
        // Unlike the other nullable strings here, a null phone becomes the empty string after
        // unparceling.
        userPhone = parcel.readString() ?: ""
        userSite = parcel.readString()
        userDetailedAddress = parcel.readString()
        invitationCode = parcel.readString()
        userName = parcel.readString()
        companyName = parcel.readString()
        allBalance = parcel.readDouble()
        shopBalance = parcel.readDouble()
        vipBalance = parcel.readDouble()
        purchaseNum = parcel.readInt()
        productNum = parcel.readInt()
        collectNum = parcel.readInt()
        // roomId is read last as a Long, matching the final writeLong in writeToParcel.
        roomId = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(userRealName)
        parcel.writeString(userEmail)
        parcel.writeString(userIcon)
        parcel.writeString(userBirthday)
        parcel.writeInt(userSex)
        parcel.writeString(userPhone)
        parcel.writeString(userSite)
        parcel.writeString(userDetailedAddress)
        parcel.writeString(invitationCode)
        parcel.writeString(userName)
        parcel.writeString(companyName)
        parcel.writeDouble(allBalance)
        parcel.writeDouble(shopBalance)
        parcel.writeDouble(vipBalance)
        parcel.writeInt(purchaseNum)
        parcel.writeInt(productNum)
        parcel.writeInt(collectNum)
        parcel.writeLong(roomId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild ZUser objects and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ZUser> {
        override fun createFromParcel(parcel: Parcel): ZUser {
            return ZUser(parcel)
        }

        override fun newArray(size: Int): Array<ZUser?> {
            return arrayOfNulls(size)
        }
    }


}

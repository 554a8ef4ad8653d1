/*
 * Bank card record passed between Android components through a Parcel. The parcel constructor and
 * writeToParcel handle the same ten nullable strings in the same order. That order differs from
 * the declaration order, because cardHolder comes before openingBank. Both methods must change
 * together, or every later field shifts.
 */
package com.selretro.zyc.result.bean

import android.os.Parcel
import android.os.Parcelable

class BankCard() : Parcelable {
    var id: String? = null
    var userId: String? = null
    var cardNumber: String? = null
    var openingBank: String? = null
    var cardHolder: String? = null
    var idNumber: String? = null
    var bankMobile: String? = null
    var bankType: String? = null
    var isDefault: String? = null
    var code: String? = null

    /**
     * Fields are read strictly by position, so a missing or extra readString misassigns every
     * field after it.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        userId = parcel.readString()
        cardNumber = parcel.readString()
        cardHolder = parcel.readString()
        idNumber = parcel.readString()
        bankMobile = parcel.readString()
        openingBank = parcel.readString()
        bankType = parcel.readString()
        isDefault = parcel.readString()
        code = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(userId)
        parcel.writeString(cardNumber)
        parcel.writeString(cardHolder)
        parcel.writeString(idNumber)
        parcel.writeString(bankMobile)
        parcel.writeString(openingBank)
        parcel.writeString(bankType)
        parcel.writeString(isDefault)
        parcel.writeString(code)
    }

    /**
     * Returns zero because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android Parcelable machinery finds it as a static field.
     */
    companion object CREATOR : Parcelable.Creator<BankCard> {
        override fun createFromParcel(parcel: Parcel): BankCard {
            return BankCard(parcel)
        }

        override fun newArray(size: Int): Array<BankCard?> {
            return arrayOfNulls(size)
        }
    }
}

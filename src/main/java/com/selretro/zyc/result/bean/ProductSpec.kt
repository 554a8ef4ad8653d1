/*
 * Describes one specification option of a product, with price and inventory kept as strings. It
 * can be parcelled so that Product can carry a list of them, and the read and write order must
 * match field by field.
 */
package com.selretro.zyc.result.bean

import android.os.Parcel
import android.os.Parcelable

class ProductSpec() : Parcelable {
    var id: String? = null
    var productId: String? = null
    var standardInventory: String? = null
    /**
     * Stored as text, unlike the Double prices on Product and Order.Detail.
     */
    var standardPrice: String? = null
    var standardValue1: String? = null
    var standardSales: Int = 0
    var expressFee: Double = 0.0
    var isDefault = false

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        productId = parcel.readString()
        standardInventory = parcel.readString()
        standardPrice = parcel.readString()
        standardValue1 = parcel.readString()
        standardSales = parcel.readInt()
        expressFee = parcel.readDouble()
        // Reads the single byte written for isDefault, where nonzero means true.
        isDefault = parcel.readByte() != 0.toByte()
    }

    /**
     * The order here must mirror the Parcel constructor, because a shift makes every later field
     * read the wrong value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(productId)
        parcel.writeString(standardInventory)
        parcel.writeString(standardPrice)
        parcel.writeString(standardValue1)
        parcel.writeInt(standardSales)
        parcel.writeDouble(expressFee)
        parcel.writeByte(if (isDefault) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProductSpec> {
        override fun createFromParcel(parcel: Parcel): ProductSpec {
            return ProductSpec(parcel)
        }

        override fun newArray(size: Int): Array<ProductSpec?> {
            return arrayOfNulls(size)
        }
    }


}

/*
 * Carries one product for display and for passing between Android components as a Parcelable. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, ending with the
 * nested ProductSpec list and the banner string list. Any added field must go into both methods at
 * the same position. The merchant field is not written, so a copy rebuilt from a parcel has
 * merchant null.
 */
package com.selretro.zyc.result.bean

import android.os.Parcel
import android.os.Parcelable

class Product() : Parcelable {
    var id: String = ""
    var typeId: String? = ""
    var typeName: String? = ""
    var title: String? = ""
    var price: Double = 0.0
    var mainImg: String? = ""
    var salesVolume: Int = 0
    var introduction: String? = null
    var detailsImg: String? = null
    var expressFee: Double = 0.0
    var standards: MutableList<ProductSpec>? = mutableListOf()
    var banner: MutableList<String>? = mutableListOf()
    var isCollect: Int = 0
    var hasStandard: Int = 0
    var merchantId: String? = null
    var merchantName: String? = null
    var merchantAddress: String? = ""
    var merchant: Shop? = null
    var inventory: Int = 0
    var checked = false

    constructor(parcel: Parcel) : this() {
        // A null string in the parcel becomes an empty id, which keeps id non-null.
        id = parcel.readString() ?: ""
        typeId = parcel.readString()
        typeName = parcel.readString()
        title = parcel.readString()
        price = parcel.readDouble()
        mainImg = parcel.readString()
        salesVolume = parcel.readInt()
        merchantId = parcel.readString()
        merchantName = parcel.readString()
        merchantAddress = parcel.readString()
        introduction = parcel.readString()
        detailsImg = parcel.readString()
        expressFee = parcel.readDouble()
        isCollect = parcel.readInt()
        hasStandard = parcel.readInt()
        inventory= parcel.readInt()
        // checked travels as one byte, and any nonzero byte reads back as true.
        checked = parcel.readByte() != 0.toByte()
        // Each spec is rebuilt through ProductSpec.CREATOR, and a list written as null comes back
        // null.
        standards = parcel.createTypedArrayList(ProductSpec.CREATOR)
        banner = parcel.createStringArrayList()
    }

    /**
     * True only when hasStandard is exactly 1; 0 or any other value counts as having no spec.
     */
    fun hasSpec(): Boolean {
        return hasStandard == 1
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(typeId)
        parcel.writeString(typeName)
        parcel.writeString(title)
        parcel.writeDouble(price)
        parcel.writeString(mainImg)
        parcel.writeInt(salesVolume)
        parcel.writeString(merchantId)
        parcel.writeString(merchantName)
        parcel.writeString(merchantAddress)
        parcel.writeString(introduction)
        parcel.writeString(detailsImg)
        parcel.writeDouble(expressFee)
        parcel.writeInt(isCollect)
        parcel.writeInt(hasStandard)
        parcel.writeInt(inventory)
        parcel.writeByte(if (checked) 1 else 0)
        parcel.writeTypedList(standards)
        parcel.writeStringList(banner)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android reads this CREATOR to rebuild products, and newArray gives an array of nulls of the
     * requested size.
     */
    companion object CREATOR : Parcelable.Creator<Product> {
        override fun createFromParcel(parcel: Parcel): Product {
            return Product(parcel)
        }

        override fun newArray(size: Int): Array<Product?> {
            return arrayOfNulls(size)
        }
    }

}

/*
 * Holds one demand record and lets it pass between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor mirror each other: fields go out in a fixed order
 * (strings, counters, the nested user, the like flag as a byte, then the image list last) and are
 * read back in exactly that order, since a Parcel stores values without field names. CREATOR gives
 * the platform a way to rebuild single instances and arrays.
 */
package com.selretro.zyc.result.bean

import android.os.Parcel
import android.os.Parcelable

class Demand() : Parcelable {
    /**
     * Starts as an empty list, but after unparcelling it is null if a null list was written.
     */
    var imgs: List<String>? = mutableListOf()
    var id: String? = null
    var purchaseTypeId: String? = null
    var purchaseTypeName: String? = null
    var purchaseName: String? = null
    var purchaseContactWay: String? = null
    var purchaseContactName: String? = null
    var userId: String? = null
    var purchaseContactValue: String? = null
    var browseNum = 0
    var userIcon: String? = null
    var likeNum = 0
    var commentsNum = 0
    var isRecommend: String? = null
    var user: ZUser? = null
    var userLike = false
    var createTime: String? = null

    /**
     * Must read in the same order and with the same types as writeToParcel; a new field has to be
     * added to both at the same position, or every later read is shifted.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        purchaseTypeId = parcel.readString()
        purchaseTypeName = parcel.readString()
        purchaseName = parcel.readString()
        purchaseContactWay = parcel.readString()
        purchaseContactName = parcel.readString()
        userId = parcel.readString()
        purchaseContactValue = parcel.readString()
        browseNum = parcel.readInt()
        userIcon = parcel.readString()
        likeNum = parcel.readInt()
        commentsNum = parcel.readInt()
        isRecommend = parcel.readString()
        // ZUser's class loader is passed so the nested Parcelable can be resolved when it is
        // rebuilt.
        user = parcel.readParcelable(ZUser::class.java.classLoader)
        // Any non-zero byte reads as true, matching the 1/0 written for userLike.
        userLike = parcel.readByte() != 0.toByte()
        createTime = parcel.readString()
        // Read last because writeToParcel writes it last, even though the field is declared first.
        imgs = parcel.createStringArrayList()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(purchaseTypeId)
        parcel.writeString(purchaseTypeName)
        parcel.writeString(purchaseName)
        parcel.writeString(purchaseContactWay)
        parcel.writeString(purchaseContactName)
        parcel.writeString(userId)
        parcel.writeString(purchaseContactValue)
        parcel.writeInt(browseNum)
        parcel.writeString(userIcon)
        parcel.writeInt(likeNum)
        parcel.writeInt(commentsNum)
        parcel.writeString(isRecommend)
        parcel.writeParcelable(user, flags)
        parcel.writeByte(if (userLike) 1 else 0)
        parcel.writeString(createTime)
        parcel.writeStringList(imgs)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android can find the creator when it unparcels a Demand.
     */
    companion object CREATOR : Parcelable.Creator<Demand> {
        override fun createFromParcel(parcel: Parcel): Demand {
            return Demand(parcel)
        }

        override fun newArray(size: Int): Array<Demand?> {
            return arrayOfNulls(size)
        }
    }
}

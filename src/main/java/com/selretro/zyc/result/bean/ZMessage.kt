/*
 * Holds one message record and makes it Parcelable. writeToParcel emits createBy, createTime, id,
 * createIcon, title, content and imgs, then informationType. The Parcel constructor reads in that
 * same sequence, which differs from the declaration order, so keep both lists in step when adding
 * fields.
 */
package com.selretro.zyc.result.bean

import android.os.Parcel
import android.os.Parcelable

class ZMessage() : Parcelable {
    var id: String? = null
    var createBy: String? = null
    var createTime: String? = null
    var createIcon: String? = null
    var title: String? = null
    var content: String? = null
    var imgs: String? = null
    var informationType: Int = 0

    /**
     * Reads id third, after createTime, because writeToParcel writes it in that position.
     */
    constructor(parcel: Parcel) : this() {
        createBy = parcel.readString()
        createTime = parcel.readString()
        id = parcel.readString()
        createIcon = parcel.readString()
        title = parcel.readString()
        content = parcel.readString()
        imgs = parcel.readString()
        informationType = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createBy)
        parcel.writeString(createTime)
        parcel.writeString(id)
        parcel.writeString(createIcon)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeString(imgs)
        parcel.writeInt(informationType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The framework uses this CREATOR to rebuild ZMessage objects and to allocate arrays of them.
     */
    companion object CREATOR : Parcelable.Creator<ZMessage> {
        override fun createFromParcel(parcel: Parcel): ZMessage {
            return ZMessage(parcel)
        }

        override fun newArray(size: Int): Array<ZMessage?> {
            return arrayOfNulls(size)
        }
    }
}

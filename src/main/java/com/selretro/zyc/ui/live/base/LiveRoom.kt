/*
 * A live room's host, room and stream details, carried between Android components as a Parcelable.
 * The secondary constructor rebuilds an instance from a Parcel, and writeToParcel flattens it.
 * Both must handle the same fields in the same order.
 */
package com.selretro.zyc.ui.live.base

import android.os.Parcel
import android.os.Parcelable

class LiveRoom() : Parcelable {
    var userId: String? = null
    var userName: String? = null
    var userAccount: String? = null
    var userUrl: String? = null
    var roomId: Long = 0
    var roomName: String? = null
    var roomImage: String? = null
    //播放
    var url: String = ""
    //类型ID
    var typeId: String = ""
    //类型名字
    var typeName: String = ""
    var version: Long = 0
    /**
     * 是否关注 1已关注
     */
    var isConcern: Int = 0

    /**
     * True only when isConcern is exactly 1. The default 0, and any other value, reads as false.
     */
    val isFocus: Boolean
        get() = isConcern == 1


    /**
     * Reads happen in exactly the order writeToParcel writes. A field added to only one side, or
     * in a different position, shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        userId = parcel.readString()
        userName = parcel.readString()
        userAccount = parcel.readString()
        userUrl = parcel.readString()
        roomId = parcel.readLong()
        roomName = parcel.readString()
        roomImage = parcel.readString()
        // Null strings come back as "", so url, typeId and typeName stay non-null after
        // unparceling.
        url = parcel.readString()?:""
        typeId = parcel.readString()?:""
        typeName = parcel.readString()?:""
        version = parcel.readLong()
        isConcern = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(userName)
        parcel.writeString(userAccount)
        parcel.writeString(userUrl)
        parcel.writeLong(roomId)
        parcel.writeString(roomName)
        parcel.writeString(roomImage)
        parcel.writeString(url)
        parcel.writeString(typeId)
        parcel.writeString(typeName)
        parcel.writeLong(version)
        parcel.writeInt(isConcern)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that Android's Parcelable machinery finds the static
     * creator it needs to unparcel a LiveRoom.
     */
    companion object CREATOR : Parcelable.Creator<LiveRoom> {
        override fun createFromParcel(parcel: Parcel): LiveRoom {
            return LiveRoom(parcel)
        }

        override fun newArray(size: Int): Array<LiveRoom?> {
            return arrayOfNulls(size)
        }
    }
}

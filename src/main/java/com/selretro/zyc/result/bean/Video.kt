/*
 * Holds one video record, with like and collect flags, and makes it Parcelable so it can travel
 * through an Android Parcel. writeToParcel writes the twelve strings and then the four ints. The
 * Parcel constructor reads them back in exactly that sequence, so a field added to one side must
 * be added to the other at the same position. CREATOR is the factory Android uses to rebuild
 * single instances and arrays.
 */
package com.selretro.zyc.result.bean

import android.os.Parcel
import android.os.Parcelable

class Video() : Parcelable {
    var createTime: String? = null
    var id: String? = null
    var typeId: String? = ""
    var videoPath: String? = ""
    var videoMainImg: String? = ""
    var videoTitle: String? = null
    var videoUserMobile: String? = null
    var userId: String? = null

    var userIcon: String? = null //用户头像
    var merchantId: String? = null //商家id
    var issuerName: String? = null

    var videoContent: String? = null //视频描述
    var isLike: Int = 0 //点赞 1是 0否
    var likeNum: Int = 0 //点赞数
    var workNum: Int = 0
    var isCollect: Int = 0 //收藏 1是 0否

    /**
     * Only the value 1 counts as liked, so 0, 2 or any other number all return false.
     */
    fun hasLike(): Boolean {
        return isLike == 1
    }

    /**
     * Uses the same rule as hasLike: collected only when isCollect is exactly 1.
     */
    fun hasCollect(): Boolean {
        return isCollect == 1
    }


    /**
     * Reads by position, not by name, so skipping or reordering one read here shifts every later
     * field into the wrong property.
     */
    constructor(parcel: Parcel) : this() {
        createTime = parcel.readString()
        id = parcel.readString()
        typeId = parcel.readString()
        videoPath = parcel.readString()
        videoMainImg = parcel.readString()
        videoTitle = parcel.readString()
        videoUserMobile = parcel.readString()
        userId = parcel.readString()
        userIcon = parcel.readString()
        merchantId = parcel.readString()
        issuerName = parcel.readString()
        videoContent = parcel.readString()
        isLike = parcel.readInt()
        likeNum = parcel.readInt()
        workNum = parcel.readInt()
        isCollect = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createTime)
        parcel.writeString(id)
        parcel.writeString(typeId)
        parcel.writeString(videoPath)
        parcel.writeString(videoMainImg)
        parcel.writeString(videoTitle)
        parcel.writeString(videoUserMobile)
        parcel.writeString(userId)
        parcel.writeString(userIcon)
        parcel.writeString(merchantId)
        parcel.writeString(issuerName)
        parcel.writeString(videoContent)
        parcel.writeInt(isLike)
        parcel.writeInt(likeNum)
        parcel.writeInt(workNum)
        parcel.writeInt(isCollect)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that the Parcelable framework finds it as the class's
     * static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<Video> {
        override fun createFromParcel(parcel: Parcel): Video {
            return Video(parcel)
        }

        override fun newArray(size: Int): Array<Video?> {
            return arrayOfNulls(size)
        }
    }


}

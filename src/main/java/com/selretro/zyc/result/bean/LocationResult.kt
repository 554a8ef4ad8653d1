/*
 * Holds one location lookup result (address parts, coordinates, status code and message) and is
 * Parcelable so it can pass between components. The Parcel constructor reads fields in the same
 * order writeToParcel writes them. Callers use isSuccess to check the status and buildFullInfo for
 * one display string.
 */
package com.selretro.zyc.result.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

/**
 * Every argument has a default, so this() yields empty strings, 0.0 coordinates and success = 1.
 */
class LocationResult(
    var country: String? = "",
    var province: String? = "",
    var city: String? = "",
    var cityCode: String? = "",
    var district: String? = "",
    var address: String? = "",
    var aoiName: String? = "",
    var poiName: String? = "",
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var success: Int = 1,
    var msg: String = ""
) : Parcelable {

    /**
     * The read order must match writeToParcel field for field; a mismatch shifts every later
     * value.
     */
    constructor(parcel: Parcel) : this() {
        country = parcel.readString()
        province = parcel.readString()
        city = parcel.readString()
        cityCode = parcel.readString()
        district = parcel.readString()
        address = parcel.readString()
        aoiName = parcel.readString()
        poiName = parcel.readString()
        latitude = parcel.readDouble()
        longitude = parcel.readDouble()
        success = parcel.readInt()
        // msg is non-null, so a null read from the parcel becomes an empty string.
        msg = parcel.readString() ?: ""
    }

    /**
     * Only code 0 counts as success, so a result built with the default success = 1 reports
     * failure.
     */
    fun isSuccess(): Boolean {
        return success == 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(country)
        parcel.writeString(province)
        parcel.writeString(city)
        parcel.writeString(cityCode)
        parcel.writeString(district)
        parcel.writeString(address)
        parcel.writeString(aoiName)
        parcel.writeString(poiName)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeInt(success)
        parcel.writeString(msg)
    }

    override fun toString(): String {
        return "LocationResult(country=$country, province=$province, city=$city, cityCode=$cityCode, district=$district, address=$address, aoiName=$aoiName, poiName=$poiName, latitude=$latitude, longitude=$longitude, success=$success, msg='$msg')"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android can find the creator when it unparcels a
     * LocationResult.
     */
    companion object CREATOR : Parcelable.Creator<LocationResult> {
        override fun createFromParcel(parcel: Parcel): LocationResult {
            return LocationResult(parcel)
        }

        override fun newArray(size: Int): Array<LocationResult?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Uses aoiName unless it is null or empty, otherwise address, and never returns null; for
     * example, an empty aoiName with address "A" gives "A", and with a null address it gives "".
     */
    fun buildFullInfo(): String {
        return if (TextUtils.isEmpty(aoiName)) address ?: "" else aoiName ?: ""
    }
}

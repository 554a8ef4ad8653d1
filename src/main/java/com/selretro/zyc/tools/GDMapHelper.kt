/*
 * Wraps an AMap location client to get one position fix and report it through a callback, storing
 * the result in the shared Config.currentPoint. Constructing the helper already creates the
 * client, applies the default option and starts locating. start() then stores the callback and
 * starts again if the GPS or network provider is on; otherwise it reports a failure at once. The
 * listener converts each fix through queryLocation, stops the client and calls the callback, and
 * destroyLocation releases the client. In every result, success is 0 for a usable fix and 1 for a
 * failure, with msg giving the reason.
 */
package com.selretro.zyc.tools

import android.content.Context
import android.location.LocationManager
import android.majiaqi.lib.XConf
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.text.TextUtils
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.bean.LocationResult

/**
 *
 * 高德定位帮助类
 *
 */
class GDMapHelper {

    /**
     * Set only by start(), so a fix that arrives from the constructor's own startLocation before
     * start() updates Config.currentPoint without notifying anyone.
     */
    private var callback: ISimpleCallback<LocationResult>? = null

    /***定位客户端**/
    private var locationClient: AMapLocationClient? = null
    /***定位参数**/
    private var locationOption = defaultOption
    /**
     * 判断定位服务是否开启，GPS或者网络定位开启一个就认为是开启的
     * @return true 表示开启
     */
    private val isLocServiceEnable: Boolean
        get() {
            val locationManager = XConf.context
                .getSystemService(Context.LOCATION_SERVICE) as LocationManager

            val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            return gps || network
        }

    /**
     * 定位监听
     */
    private val locationListener = AMapLocationListener { location ->
        if (null != location) {
            // queryLocation updates the shared point first; the client is stopped before the
            // callback runs, so the callback sees a finished request.
            val currentPoint = queryLocation(location)
            stopLocation()
            callback?.result(currentPoint)
        } else {
            // A null location replaces the shared point with a new failure object, so no earlier
            // coordinates are kept; the client is not stopped on this path.
            Config.currentPoint = LocationResult()
                    .apply {
                        success = 1
                        msg = "未获取到当前位置"
                    }
            callback?.result(Config.currentPoint)
        }
    }

    /**
     * Locating begins as soon as the helper is constructed, whether or not start() is ever called;
     * locationClient is non-null from here on, which the !! uses in start() rely on.
     */
    init {
        locationClient = AMapLocationClient(XConf.context)
        locationClient!!.setLocationOption(locationOption)
        // 设置定位监听
        locationClient!!.setLocationListener(locationListener)
        // 开启定位
        locationClient!!.startLocation()
    }

    /**
     * Synchronized on this helper. With errorCode 0, coordinates and address fields are copied
     * into the existing Config.currentPoint object and success is set to 0. Any other errorCode
     * replaces that object with a new failure result carrying locationDetail.
     */
    @Synchronized
    private fun queryLocation(loc: AMapLocation): LocationResult {
        if (loc.errorCode == 0) {
            val lon = loc.longitude.toString()
            val lat = loc.latitude.toString()

            if (!TextUtils.isEmpty(lon) && !TextUtils.isEmpty(lat)) {
                // Fields are written in place, so any code holding a reference to
                // Config.currentPoint sees the new values.
                Config.currentPoint.longitude = loc.longitude
                Config.currentPoint.latitude = loc.latitude
                Config.currentPoint.country = loc.country
                Config.currentPoint.province = loc.province
                Config.currentPoint.city = loc.city
                Config.currentPoint.cityCode = loc.cityCode
                Config.currentPoint.district = loc.district
                Config.currentPoint.address = loc.address
                Config.currentPoint.aoiName = loc.aoiName
                Config.currentPoint.poiName = loc.poiName
                Config.currentPoint.success = 0
            }
            return Config.currentPoint
        } else {
            Config.currentPoint = LocationResult()
                    .apply {
                        success = 1
                        msg = loc.locationDetail
                    }
            return Config.currentPoint
        }
    }

    /**
     * 启动定位
     *
     * @param callback 结果回调
     */
    fun start(callback: ISimpleCallback<LocationResult>): GDMapHelper {
        // The callback is stored for the listener; on the disabled-service path it is instead
        // called synchronously, before start() returns.
        this.callback = callback

        if (isLocServiceEnable) {
            // 使用默认定位参数
            locationOption = defaultOption
            // 设置定位参数
            locationClient!!.setLocationOption(locationOption)
            // 启动定位
            locationClient!!.startLocation()
        } else {
            Config.currentPoint = LocationResult()
                    .apply {
                        success = 1
                        msg = "位置信息获取失败，请检查开启位置开关"
                    }
            callback.result(Config.currentPoint)
        }
        return this
    }

    /**
     * 停止定位
     */
    private fun stopLocation(): GDMapHelper {
        // Stops only the current request; the client stays usable for a later start(), unlike
        // after destroyLocation.
        locationClient?.stopLocation()
        return this
    }

    /**
     * 销毁定位
     */
    fun destroyLocation(): GDMapHelper {
        // Releases the underlying AMap client; the locationClient reference itself is kept.
        locationClient?.onDestroy()
        return this
    }

    companion object {

        /**
         * 默认定位参数
         */
        val defaultOption: AMapLocationClientOption
            get() {
                // Each read returns a new option: high-accuracy mode, a single fix with address, a
                // 30000 ms HTTP timeout, a 3000 ms interval, Wi-Fi scan and cache enabled, sensors
                // off.
                val option = AMapLocationClientOption()
                option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                option.isGpsFirst = false
                option.httpTimeOut = 30000
                option.interval = 3000
                option.isNeedAddress = true
                option.isOnceLocation = true
                option.isOnceLocationLatest = false
                // setLocationProtocol is a static call, so it sets HTTP for all clients, not only
                // for this option.
                AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)
                option.isSensorEnable = false
                option.isWifiScan = true
                option.isLocationCacheEnable = true
                return option
            }
    }
}

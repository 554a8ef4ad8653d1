/*
 * Global settings holder. SP wraps the shared-preferences cache; saveUser writes the logged-in
 * user into it, and chatImName and Http.buildParams read those keys back. Http builds one Retrofit
 * client per base-URL resource on first access. Every SP or Http call relies on XConf.init having
 * run, as ZycApplication.onCreate does.
 */
package com.selretro.zyc.config

import android.majiaqi.lib.XConf
import android.majiaqi.lib.imageloader.ILoader
import android.majiaqi.lib.tools.other.SPUtil
import androidx.collection.ArrayMap
import com.selretro.zyc.R
import com.selretro.zyc.result.bean.ClassifyEmpty
import com.selretro.zyc.result.bean.LocationResult
import com.selretro.zyc.result.bean.ZUser
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 全局配置：接口、本地缓存、分类数据
 */
object Config {

    /** 当前定位 **/
    var currentPoint = LocationResult()

    val imageOp = ILoader.Options(R.drawable.emp_image, R.drawable.emp_image)
    val headOp = ILoader.Options(R.drawable.my_head_img, R.drawable.my_head_img)

    /** 直播间/IM 中显示的名称 **/
    val chatImName: String
        get() = (SP["userName", ""] as String).ifEmpty { SP["account", ""] as String }

    /** 保存登录用户 **/
    fun saveUser(user: ZUser) {
        SP.put("user_Id", user.id)
        SP.put("account", user.userPhone ?: "")
        // A null name is stored as empty, and chatImName then falls back to the stored account.
        SP.put("userName", user.userName ?: "")
        SP.put("headUrl", user.userIcon ?: "")
        SP.put("inviteCode", user.invitationCode ?: "")
    }

    object Http {
        /**
         * The client is created on first access; Retrofit requires the base URL string to end with
         * a slash.
         */
        val dataApi: API by lazy { retrofit(R.string.api_base_url).create(API::class.java) }

        private val bank: BankAPI by lazy { retrofit(R.string.bank_api_url).create(BankAPI::class.java) }

        fun getBankApi(): BankAPI = bank

        /** 公共参数：当前用户 **/
        fun buildParams(): ArrayMap<String, Any> = ArrayMap<String, Any>().apply {
            // Each call returns a new map; with no saved user, userId is the empty default.
            put("userId", SP["user_Id", ""])
        }

        private fun retrofit(urlRes: Int): Retrofit = Retrofit.Builder()
            .baseUrl(XConf.context.getString(urlRes))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    /**
     * getImAccount prefixes the id with zyc, so user id 42 maps to IM account zyc42.
     */
    object SP {
        operator fun get(key: String, default: Any): Any =
            SPUtil[XConf.context, key, default, XConf.CACHE_SP_NAME]

        fun put(key: String, value: Any) = SPUtil.putApply(XConf.context, key, value, XConf.CACHE_SP_NAME)

        /** IM 账号由用户ID生成 **/
        fun getImAccount(userId: String): String = "zyc$userId"
    }

    object Data {
        /**
         * Each call returns a fresh mutable list with ids "0" to "9", so callers may edit it
         * freely.
         */
        fun classifyData(): MutableList<ClassifyEmpty> = mutableListOf(
            ClassifyEmpty("0", "生活用品"), ClassifyEmpty("1", "电子数码"), ClassifyEmpty("2", "服装鞋包"),
            ClassifyEmpty("3", "图书音像"), ClassifyEmpty("4", "食品生鲜"), ClassifyEmpty("5", "家居建材"),
            ClassifyEmpty("6", "美妆个护"), ClassifyEmpty("7", "母婴玩具"), ClassifyEmpty("8", "运动户外"),
            ClassifyEmpty("9", "其他")
        )
    }
}

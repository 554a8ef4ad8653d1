/*
 * Retrofit endpoint that checks a bank card number against the bank base URL and returns the card
 * info as a Flowable.
 */
package com.selretro.zyc.config

import com.selretro.zyc.result.bean.BankInfo
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 银行卡卡号校验（卡 BIN 查询）
 */
interface BankAPI {
    @GET("validateAndCacheCardInfo.json")
    fun queryBankInfo(
        @Query("_input_charset") charset: String,
        @Query("cardBinCheck") cardBinCheck: Boolean,
        @Query("cardNo") cardNo: String
    ): Flowable<BankInfo>
}

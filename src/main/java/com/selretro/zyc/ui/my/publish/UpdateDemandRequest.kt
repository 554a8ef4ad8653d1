/*
 * Adapts the data API's updatePurchase call into an Rx Function, turning a parameter map into the
 * Flowable of its BaseResult.
 */
package com.selretro.zyc.ui.my.publish

import androidx.collection.ArrayMap

import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult

import io.reactivex.Flowable
import io.reactivex.functions.Function

internal object UpdateDemandRequest : Function<ArrayMap<String, Any>, Flowable<BaseResult>> {

    override fun apply(params: ArrayMap<String, Any>): Flowable<BaseResult> {
        return Config.Http.dataApi
            .updatePurchase(params)
    }
}

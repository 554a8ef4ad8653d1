/*
 * Adapts the data API's updateProduct call into an Rx Function, turning a parameter map into the
 * Flowable of its BaseResult.
 */
package com.selretro.zyc.ui.my.publish.supply

import androidx.collection.ArrayMap

import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult

import io.reactivex.Flowable
import io.reactivex.functions.Function

internal object UpdateProductRequest : Function<ArrayMap<String, Any>, Flowable<BaseResult>> {

    override fun apply(it: ArrayMap<String, Any>): Flowable<BaseResult> = Config.Http.dataApi.updateProduct(it)

}

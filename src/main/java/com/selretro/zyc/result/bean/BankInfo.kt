/*
 * Bank card lookup result implementing IModel; its status overrides are fixed at false or empty,
 * so it reports no null, business or auth error.
 */
package com.selretro.zyc.result.bean

import android.majiaqi.lib.network.client.imf.IModel

/**
 * @description 银行卡信息
 */
class BankInfo : IModel {
    var validated = false
    var cardType = ""
    var bank = ""
    var key = ""
    override val isNull: Boolean = false

    override val isBizError: Boolean = false
    override val isAuthError: Boolean = false
    override val errorMsg: String = ""
}

/*
 * Tracks JPush alias requests by sequence number. handleAction records the bean and calls
 * JPushInterface.setAlias with that sequence, but only for an alias set action.
 * onAliasOperatorResult later matches the result's sequence, drops the entry and logs the error
 * code.
 */
package com.selretro.zyc.jpush

import android.majiaqi.lib.XConf
import android.util.Log
import android.util.SparseArray
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage

/**
 * 推送别名操作：按序号记录请求，结果回来时对应处理
 */
class TagAliasOperatorHelper private constructor() {
    private val actions = SparseArray<TagAliasBean>()

    fun handleAction(sequence: Int, bean: TagAliasBean) {
        // A reused sequence number overwrites the earlier pending bean.
        actions.put(sequence, bean)
        if (bean.isAliasAction && bean.action == ACTION_SET) {
            JPushInterface.setAlias(XConf.context, sequence, bean.alias)
        }
    }

    fun onAliasOperatorResult(msg: JPushMessage?) {
        if (msg == null) return
        // Null results and results with no recorded sequence are ignored.
        val bean = actions.get(msg.sequence) ?: return
        actions.remove(msg.sequence)
        Log.e("TagAliasOperatorHelper", "alias ${bean.alias} result ${msg.errorCode}")
    }

    class TagAliasBean {
        var action: Int = 0
        var alias: String? = null
        var isAliasAction: Boolean = false
    }

    companion object {
        const val ACTION_SET = 2
        var sequence = 0
        val instance by lazy { TagAliasOperatorHelper() }
    }
}

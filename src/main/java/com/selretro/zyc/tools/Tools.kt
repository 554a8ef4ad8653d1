/*
 * Extensions for checking form input: each shows the given message as a toast and returns true
 * when the check fails, or false when it passes.
 */
package com.selretro.zyc.tools

import android.majiaqi.lib.tools.other.RegularUtils
import android.majiaqi.lib.tools.other.ToastHelper
import android.text.TextUtils

/**
 * 判断字符串是否为空，为空时提示 message
 */
fun String.isNull(message: String): Boolean {
    if (TextUtils.isEmpty(this)) {
        ToastHelper.DEFAULT.show(message)
        return true
    }
    return false
}

/**
 * 判断是否不是手机号，不是时提示 message
 */
fun String.isNotPhone(message: String): Boolean {
    if (!RegularUtils.isMobile(this)) {
        ToastHelper.DEFAULT.show(message)
        return true
    }
    return false
}

/*
 * The template CommonActivity and CommonFragment follow: integration switches, the layout and the
 * init steps, status bar and the loading dialog.
 */
package android.majiaqi.lib.common.imp

import android.os.Bundle

interface ICommonView {
    fun rxBusEnable(): Boolean
    fun immerseUiEnable(): Boolean
    fun swipeBackEnable(): Boolean
    fun contentViewId(): Int
    fun initView(savedInstanceState: Bundle?)
    fun bindEvent()
    fun initData()
    fun initStatusBar()
    fun showLoading(message: String)
    fun hideLoading()
}

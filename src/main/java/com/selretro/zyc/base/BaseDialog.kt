/*
 * Dialog base class whose constructor requests no title, inflates the layout id from getView(),
 * sets it as content and passes it to reader. Subclasses can therefore find views before show(). A
 * single LoadingDialog is created lazily and reused.
 */
package com.selretro.zyc.base

import android.app.Dialog
import android.content.Context
import android.majiaqi.lib.ui.LoadingDialog
import android.view.LayoutInflater
import android.view.View
import android.view.Window

/**
 * 对话框基类：创建时加载 getView() 布局并交给 reader 初始化，可在 show() 之前查找控件
 */
abstract class BaseDialog(context: Context) : Dialog(context) {
    private var loadingDialog: LoadingDialog? = null

    init {
        // This must come before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = LayoutInflater.from(context).inflate(getView(), null)
        setContentView(view)
        // This runs inside the superclass constructor, before subclass fields are initialized.
        reader(context, view)
    }

    /** 布局 **/
    abstract fun getView(): Int

    /** 初始化控件 **/
    abstract fun reader(context: Context, view: View)

    fun showLoading(msg: String) {
        if (loadingDialog == null) loadingDialog = LoadingDialog(context)
        loadingDialog?.setTitle(msg)
        loadingDialog?.show()
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
    }
}

/*
 * Base for bottom dialog panels. onCreateView inflates the subclass's initView() layout and passes
 * the root to bindView before returning it. onStart then shapes the dialog window into a
 * full-width strip at the bottom of the screen.
 */
package com.selretro.zyc.ui.live.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selretro.zyc.R
import com.trello.rxlifecycle2.components.support.RxDialogFragment

/**
 * 直播间底部面板基类：加载 initView() 布局，交给 bindView 初始化，显示在屏幕底部
 */
abstract class BasePanel : RxDialogFragment() {

    /** 布局 **/
    abstract fun initView(): Int

    /** 初始化控件 **/
    abstract fun bindView(rootView: View)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Removes the dialog title bar; a theme of 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(initView(), container, false)
        bindView(rootView)
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the window is restyled each time the panel comes back:
        // transparent background, full width, content height, pinned to the bottom, with the
        // picker animation.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.picker_dialog_anim)
        }
    }
}

/*
 * A settings panel for live pushing, with paired start/stop buttons for mute and for the face
 * feature, plus a camera switch. initConfig stores the initial states as arguments. bindView wires
 * the click handlers and then reads those arguments to decide which button of each pair is
 * visible. Each click swaps the pair, reports the new state to the listener and dismisses the
 * panel.
 */
package com.selretro.zyc.ui.live.view

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.selretro.zyc.R
import com.selretro.zyc.ui.live.base.BasePanel

class PushSettingPanel : BasePanel(){

    private var btnStart: TextView? = null
    private var btnStartFace:TextView? = null
    private var btnStopFace:TextView? = null
    private var btnStop: TextView? = null

    interface OnGridViewClickListener {
        /**
         * 静音
         */
        fun onMute(isMute: Boolean)
        /**
         * 脸特
         */
        fun onFace(isFace: Boolean)

        /**
         * 切换摄像头
         */
        fun onSwitchCamera()

    }

    /**
     * May be null. Clicks still swap buttons and dismiss, but report nothing.
     */
    var onGridViewClickListener: OnGridViewClickListener? = null
    fun setOnGridViewClickListener(onGridViewClickListener: OnGridViewClickListener?): PushSettingPanel {
        this.onGridViewClickListener = onGridViewClickListener
        return this
    }

    /**
     * Must run before the view is bound, because bindView reads these flags. The keys here must
     * match the strings read in bindView.
     */
    fun initConfig(mIsNeedFB:Boolean,isPlaying:Boolean): PushSettingPanel {
        val bundle = Bundle().apply {
            putBoolean("mIsNeedFB", mIsNeedFB)
            putBoolean("isPlaying", isPlaying)
        }
        arguments = bundle
        return this
    }


    override fun initView(): Int {
       return R.layout.push_setting_view
    }

    override fun bindView(rootView: View) {
        btnStart = rootView.findViewById(R.id.btnStart)
        btnStop = rootView.findViewById(R.id.btnStop)
        btnStartFace = rootView.findViewById(R.id.btnStartFace)
        btnStopFace = rootView.findViewById(R.id.btnStopFace)
        // Only one button of each pair is visible at a time. Clicking btnStart reports
        // onMute(true) and brings up btnStop, whose click reports onMute(false).
        btnStart?.setOnClickListener {
            btnStop?.visibility = View.VISIBLE
            btnStart?.visibility = View.GONE
            onGridViewClickListener?.onMute(true)
            dismiss()
        }
        btnStop?.setOnClickListener {
            btnStop?.visibility = View.GONE
            btnStart?.visibility = View.VISIBLE
            onGridViewClickListener?.onMute(false)
            dismiss()
        }
        btnStartFace?.setOnClickListener {
            btnStopFace?.visibility = View.VISIBLE
            btnStartFace?.visibility = View.GONE
            onGridViewClickListener?.onFace(true)
            dismiss()
        }
        btnStopFace?.setOnClickListener {
            btnStopFace?.visibility = View.GONE
            btnStartFace?.visibility = View.VISIBLE
            onGridViewClickListener?.onFace(false)
            dismiss()
        }

        rootView.findViewById<TextView>(R.id.btnSwitchCamera)
            .setOnClickListener {
                onGridViewClickListener?.onSwitchCamera()
                dismiss()
            }
        // Without arguments, both pairs keep the visibility the layout gives them. Clicks never
        // update arguments, so only a new initConfig call changes what this block shows.
        arguments?.let {
            // isPlaying true shows btnStop, so the available action is reporting onMute(false).
            // False shows btnStart instead.
            if (it.getBoolean("isPlaying")) {
                btnStop?.visibility = View.VISIBLE
                btnStart?.visibility = View.GONE
            } else {
                btnStop?.visibility = View.GONE
                btnStart?.visibility = View.VISIBLE
            }
            // mIsNeedFB true shows the stop-face button, whose click reports onFace(false). False
            // shows btnStartFace, whose click reports onFace(true).
            if (it.getBoolean("mIsNeedFB")) {
                btnStopFace?.visibility = View.VISIBLE
                btnStartFace?.visibility = View.GONE
            } else {
                btnStopFace?.visibility = View.GONE
                btnStartFace?.visibility = View.VISIBLE
            }

        }
    }


}

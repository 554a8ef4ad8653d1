/*
 * A bottom panel with a single slider and start and stop buttons. The panel forwards user actions
 * to an Event callback. The slider's value is persisted through LiveCache and restored each time
 * the view is bound.
 */
package com.selretro.zyc.ui.live.view

import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.selretro.zyc.R
import com.selretro.zyc.ui.live.base.BasePanel
import com.selretro.zyc.ui.live.base.LiveCache

class FacePanel : BasePanel() {
    private var seekBar: SeekBar? = null
    /**
     * Stays null until setEvent is called. All callbacks are skipped silently until then.
     */
    private var event: Event? = null
    interface Event {
        fun open()
        fun close()
        fun seekBar(seekBar: Int)
    }

    /**
     * Returns this, so the call can be chained right after construction.
     */
    fun setEvent(event: Event): FacePanel {
        this.event = event
        return this
    }

    override fun initView(): Int = R.layout.face_panel
    override fun bindView(rootView: View) {
        seekBar = rootView.findViewById(R.id.seekBar)
        seekBar?.let {
            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // This fires for every progress change, including ones made from code. Each
                    // value is forwarded and also saved.
                    event?.seekBar(progress)
                    LiveCache.saveFaceSeek(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {

                }
            })
        }
        // The listener is attached first, so restoring the saved value here fires
        // onProgressChanged whenever that value differs from the current progress. That calls
        // event.seekBar and saves the same value again.
        seekBar?.progress = LiveCache.getFaceSeek()
        rootView.findViewById<TextView>(R.id.btnStartFace)
            .setOnClickListener { event?.open() }
        rootView.findViewById<TextView>(R.id.btnStopFace)
            .setOnClickListener { event?.close() }
    }

}

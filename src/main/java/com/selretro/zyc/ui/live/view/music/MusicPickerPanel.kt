/*
 * Builds a background-music panel made of a horizontal list of local tracks, a volume seek bar and
 * start, pause and stop buttons, all of which forward to the Event callback given through
 * setEvent. Tracks come from LocalMusicUtils.loadMusic inside a Flowable run through RxUtils'
 * schedulers. The track whose path equals LiveCache's saved music file is marked as checked before
 * the list and the title are shown. Every user action reaches event through a safe call, so
 * actions made before setEvent are dropped.
 */
package com.selretro.zyc.ui.live.view.music

import android.annotation.SuppressLint
import android.graphics.Color
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.ui.recycle.holder.CommonViewHolder
import android.text.TextUtils
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.selretro.zyc.R
import com.selretro.zyc.ui.live.base.BasePanel
import com.selretro.zyc.ui.live.base.LiveCache
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter

class MusicPickerPanel : BasePanel() {

    private var musicAdapter: MusicAdapter? = null
    /**
     * Receiver of all user actions; it stays null until setEvent is called.
     */
    private var event: Event? = null
    private var tvTitle: TextView? = null

    @SuppressLint("SetTextI18n")
    override fun bindView(rootView: View) {
        val dataView = rootView.findViewById<RecyclerView>(R.id.dataView)
        dataView.layoutManager = LinearLayoutManager(rootView.context, RecyclerView.HORIZONTAL, false)
        musicAdapter = MusicAdapter()
        dataView.adapter = musicAdapter
        tvTitle = rootView.findViewById(R.id.tvTitle)
        val seekBar = rootView.findViewById<SeekBar>(R.id.seekBar)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                event?.seekBar(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        // This is set after the listener is attached, so a changed value also reaches
        // event.seekBar if an event is already registered.
        seekBar.progress = LiveCache.getMusicVolume()

        // Emits the filtered track list once; the check flag drives both the highlighted row and
        // the title.
        Flowable.create({emitter: FlowableEmitter<List<Music>> ->
            val music = LocalMusicUtils().loadMusic()

            val filePath = LiveCache.getMusicFile()

            music.forEach {
                if(TextUtils.equals(it.path,filePath)){
                    it.check = true
                }
            }

            emitter.onNext(music)
        }, BackpressureStrategy.ERROR)
            .compose(RxUtils.applySchedulers<List<Music>>())
            .subscribe(object :XSubscriber<List<Music>>(){
                override fun onSuccess(data: List<Music>) {
                    musicAdapter?.setList(data)
                    val firstOrNull = data.firstOrNull { it.check }
                    // The title shows the checked track's name in brackets, or only the prefix
                    // when no track matches the saved file.
                    tvTitle?.text = "背景音乐${if (firstOrNull != null) "【${firstOrNull.name}】" else ""}"
                }
            })

        // Selecting a row moves the single check mark to it and updates the title. It then hands
        // event.file the track's path, or an empty string if the path is null, together with the
        // current seek bar progress.
        musicAdapter?.setOnItemClickListener { adapter, _, position ->
            musicAdapter?.chose(position)
            val music = adapter.getItem(position) as Music
            tvTitle?.text = "背景音乐【${music.name}】"
            event?.file(music.path ?: "", seekBar.progress)
        }

        rootView.findViewById<TextView>(R.id.btnStart).setOnClickListener {
            event?.start()
        }

        rootView.findViewById<TextView>(R.id.btnPause).setOnClickListener {
            event?.pause()
        }

        rootView.findViewById<TextView>(R.id.btnStop).setOnClickListener {
            event?.stop()
        }
    }


    private class MusicAdapter : BaseQuickAdapter<Music, CommonViewHolder>(R.layout.live_music_adapter_view) {
        override fun convert(helper: CommonViewHolder, item: Music) {
            // Checked rows get a translucent light background and all other rows a fully
            // transparent one.
            helper.setText(R.id.tvName, item.name).setBackgroundColor(R.id.rootView, Color.parseColor(if (item.check) "#50F6F6F6" else "#00000000"))
        }

        /**
         * Clears every check flag, marks the given position and redraws all rows, so at most one
         * track stays highlighted.
         */
        fun chose(positon: Int) {
            data.forEach {
                it.check = false
            }
            data[positon].check = true
            notifyDataSetChanged()
        }
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    fun setEvent(event: Event): MusicPickerPanel {
        this.event = event
        return this
    }

    interface Event {
        fun file(filePath: String, progress: Int)
        fun seekBar(progress: Int)
        fun start()
        fun stop()
        fun pause()
    }

    override fun initView(): Int = R.layout.music_picker_panel

}

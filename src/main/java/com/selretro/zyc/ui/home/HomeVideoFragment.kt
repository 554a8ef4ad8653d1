/*
 * Shows the server's videos in a two-column grid and opens CirclePlayerActivity with the whole
 * list and the tapped position. When the player returns RESULT_OK, onActivityResult puts back the
 * list it hands back and scrolls to the position it reports. Request code 1 ties the launch to
 * that handler. queryData runs once from initData; this fragment does not refresh on visibility.
 */
package com.selretro.zyc.ui.home

import android.app.Activity
import android.content.Intent
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.bean.Video
import com.selretro.zyc.ui.MainFragment
import com.selretro.zyc.ui.video.CirclePlayerActivity
import com.selretro.zyc.ui.video.VideoAdapter

import java.util.ArrayList

class HomeVideoFragment : CommonFragment() {

    /**
     * Never assigned in this class, so the query always sends its empty default.
     */
    private var typeId: String = ""
    private lateinit var videoAdapter: VideoAdapter

    override fun initView(savedInstanceState: Bundle?) {
        videoAdapter = VideoAdapter()
        requireView().findViewById<RecyclerView>(R.id.dataView).adapter = videoAdapter
        requireView().findViewById<RecyclerView>(R.id.dataView).layoutManager = GridLayoutManager(context, 2)

        videoAdapter.setOnItemClickListener { adapter, view, position ->
            val videos = ArrayList<Video>()
            videos.addAll(videoAdapter.data)
            startActivityForResult(Intent(context, CirclePlayerActivity::class.java)
                    .apply {
                        putParcelableArrayListExtra("videos", videos)
                        putExtra("position", position)
                    }, 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with another request code, a cancel, or no data intent are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // The returned list replaces the grid only when it is non-empty; a missing or empty
            // extra keeps the current items.
            val videos = data.getParcelableArrayListExtra<Video>("videos") ?: ArrayList()
            if (videos.isNotEmpty()) {
                videoAdapter.setList(videos)
            }
            // Falls back to 0 when absent, so if the player ended on item 5 the grid scrolls to
            // item 5, and with no extra it scrolls to the top.
            val position = data.getIntExtra("position", 0)
            requireView().findViewById<RecyclerView>(R.id.dataView).scrollToPosition(position)
        }
    }

    override fun bindEvent() {
        // Switches the grandparent MainFragment to page 1, and does nothing for any other
        // grandparent.
        requireView().findViewById<RelativeLayout>(R.id.btnMore).setOnClickListener {
            (parentFragment?.parentFragment as? MainFragment)?.setCurrentPosition(1)
        }
    }

    override fun initData() {
        queryData()
    }

    override fun contentViewId(): Int {
        return R.layout.home_supply_fragment
    }

    private fun queryData() {
        Config.Http
                .dataApi
                .getVideoList(Config.Http.buildParams().apply {
                    put("typeId", typeId)
                    put("index", 1)
                    put("searchValue", "")
                    put("size", 10)
                })
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseListResult<Video>>() {
                    override fun onSuccess(data: BaseListResult<Video>) {
                        // refresh is called with the first page of results, index 1 and size 10.
                        videoAdapter.refresh(data.data)
                    }
                })
    }

}

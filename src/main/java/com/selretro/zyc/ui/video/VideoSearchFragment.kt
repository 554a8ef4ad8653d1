/*
 * Searches videos by title. Pressing Enter in the search box runs queryData, which hides the
 * keyboard and then either clears the list for an empty keyword or loads the first ten matches
 * into a two-column grid. Tapping a video opens CirclePlayerActivity with a copy of the list and
 * the tapped position. Its result can replace the list and scroll the grid to the position it
 * returns.
 */
package com.selretro.zyc.ui.video

import android.app.Activity
import android.content.Intent
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.os.Bundle
import android.view.KeyEvent
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.bean.Video
import java.io.Serializable

/**
 * 视频搜索：按标题搜索视频，点击进入视频播放
 */
class VideoSearchFragment : CommonFragment() {

    private lateinit var videoAdapter: VideoAdapter

    override fun contentViewId(): Int = R.layout.supply_search_fragment

    override fun initView(savedInstanceState: Bundle?) {
        val btnSearch = requireView().findViewById<EditText>(R.id.btnSearch)
        btnSearch.hint = "搜索视频名称"
        // Acts only on the key-up of Enter, so one press searches once. Returning false lets the
        // EditText still handle the key.
        btnSearch.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                queryData()
            }
            false
        }

        videoAdapter = VideoAdapter()
        requireView().findViewById<RecyclerView>(R.id.dataView).adapter = videoAdapter
        requireView().findViewById<RecyclerView>(R.id.dataView).layoutManager = GridLayoutManager(context, 2)
        // The adapter's data is copied into an ArrayList so it can go into the intent as
        // Serializable.
        videoAdapter.setOnItemClickListener { _, _, position ->
            val list = arrayListOf<Video>().apply {
                addAll(videoAdapter.data)
            }
            startActivityForResult(Intent(context, CirclePlayerActivity::class.java).apply {
                putExtra("videos", list as Serializable)
                putExtra("position", position)
            }, 1)
        }
    }

    private fun queryData() {
        val btnSearch = requireView().findViewById<EditText>(R.id.btnSearch)
        Kits.XKeyboard.hideKeyboard(btnSearch)
        val keyword = btnSearch.text.toString()
        if (keyword.isEmpty()) {
            videoAdapter.refresh(mutableListOf())
            return
        }
        // Always asks for page 1 with size 10 and an empty typeId, so at most the first ten
        // matches appear.
        Config.Http.dataApi.getVideoList(Config.Http.buildParams().apply {
            put("typeId", "")
            put("index", 1)
            put("searchValue", keyword)
            put("size", 10)
        }).compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseListResult<Video>>() {
                override fun onSuccess(data: BaseListResult<Video>) {
                    videoAdapter.refresh(data.data)
                    // An empty result still replaces the list before the toast appears.
                    if (data.data.isEmpty()) {
                        toast("未查询到相关信息")
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            val videos = data.getParcelableArrayListExtra<Video>("videos") ?: arrayListOf()
            // An empty or missing list keeps the current results. The scroll below runs either way
            // and defaults to position 0.
            if (videos.isNotEmpty()) {
                videoAdapter.setList(videos)
            }
            requireView().findViewById<RecyclerView>(R.id.dataView).scrollToPosition(data.getIntExtra("position", 0))
        }
    }

    override fun bindEvent() {
    }

    override fun initData() {
    }
}

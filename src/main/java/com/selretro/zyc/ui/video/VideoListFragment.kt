/*
 * Shows a pull-to-refresh grid of videos in two columns for one typeId, loaded ten per page.
 * refresh resets to page 1, and queryData fetches the current page. A successful response replaces
 * the list on page 1 or is appended on later pages, then page advances; a short page turns
 * load-more off. Tapping a video hands the whole loaded list and the tapped position to
 * CirclePlayerActivity. The list and scroll position it returns under request code 1 are applied
 * back here.
 */
package com.selretro.zyc.ui.video

import android.app.Activity
import android.content.Intent
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.bean.Video


class VideoListFragment: CommonFragment(){
    private lateinit var videoAdapter: VideoAdapter
    /**
     * Next page to request, starting at 1; it advances only after a successful response.
     */
    private var page:Int = 1
    private var typeId = ""
    override fun contentViewId(): Int {
        return R.layout.comment_swiper_refresh_list_view
    }

    /**
     * refresh uses videoAdapter, which initView creates, so this must run after initView.
     */
    override fun initData() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        refresh()
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeColors(ContextCompat.getColor(context!!, R.color.themeColor))
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            refresh()
        }
        // A fragment made without newInstance has no typeId argument and queries with an empty
        // typeId.
        typeId = arguments?.getString("typeId") ?: ""
        videoAdapter = VideoAdapter()
        videoAdapter.loadMoreModule.apply {
            isAutoLoadMore = true
            isEnableLoadMore = true
            // Load-more may fire even when the first page does not fill the screen.
            isEnableLoadMoreIfNotFullPage = true
            setOnLoadMoreListener {
                queryData()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.dataView).adapter = videoAdapter
        requireView().findViewById<RecyclerView>(R.id.dataView).layoutManager = GridLayoutManager(context,2)

        videoAdapter.setOnItemClickListener { adapter, view, position ->
            val list = arrayListOf<Video>().apply {
                addAll(videoAdapter.data)
            }
            startActivityForResult(Intent(context,CirclePlayerActivity::class.java).apply {
                putParcelableArrayListExtra("videos", list)
                putExtra("position",position)
            },1)
        }
    }

    private fun refresh(){
        // Load-more is switched off while page 1 is being fetched, so a load triggered by
        // scrolling cannot run after page has been reset; both callbacks switch it back on.
        videoAdapter.loadMoreModule.isEnableLoadMore = false
        page = 1
        queryData()
    }

    private fun queryData(){
        Config.Http.dataApi
            .getVideoList(Config.Http.buildParams().apply {
                put("typeId",typeId)
                put("index",page)
                put("searchValue","")
                put("size",10)
            }).compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseListResult<Video>>(){
                override fun onSuccess(data: BaseListResult<Video>) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing =false
                    videoAdapter.loadMoreModule.isEnableLoadMore = true
                    // A response that reports failure leaves the list and page as they are and
                    // marks the load-more footer as failed.
                    if(!data.isSuccess){
                        videoAdapter.loadMoreModule.loadMoreFail()
                    }else if(page == 1){
                        videoAdapter.refresh(data.data)
                    }else{
                        videoAdapter.append(data.data)
                    }
                    if(data.isSuccess){
                        // a page shorter than the requested size means there is nothing more to load
                        if(data.data.size<10){
                            videoAdapter.loadMoreModule.isEnableLoadMore = false
                        }else{
                            videoAdapter.loadMoreModule.loadMoreComplete()
                        }
                        page+=1
                    }
                }

                // A network error leaves page unchanged, so the next load-more asks for the same
                // page again.
                override fun onFail(error: NetError) {
                    super.onFail(error)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing =false
                    videoAdapter.loadMoreModule.isEnableLoadMore = true
                    videoAdapter.loadMoreModule.loadMoreFail()
                }
            })
    }

    override fun bindEvent() {

    }

    companion object{
        fun newInstance(typeId:String):VideoListFragment{
            val fragment = VideoListFragment()
            fragment.arguments = Bundle().apply {
                putString("typeId",typeId)
            }
            return fragment
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1 is the request code used when opening CirclePlayerActivity.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            if(data!=null){
                val videos = data.getParcelableArrayListExtra<Video>("videos") ?: arrayListOf()
                // An empty returned list keeps the current items; the scroll below still runs, to
                // position 0 when no position is returned.
                if(!videos.isNullOrEmpty()){
                    videoAdapter.setList(videos)
                }
                val position = data.getIntExtra("position",0)
                requireView().findViewById<RecyclerView>(R.id.dataView).scrollToPosition(position)
            }


        }
    }

}

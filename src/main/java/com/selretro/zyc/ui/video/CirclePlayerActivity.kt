/*
 * Plays a swipeable list of videos with one shared VideoView, which is moved into whichever page
 * is selected. The list and the starting index come from the intent extras "videos" and
 * "position". initData jumps the pager there and posts the first startPlay. A page listener tracks
 * scroll direction and pauses or resumes preloading around mCurPos. Like, collect and comment
 * handlers update the Video in the list and the page's views. Back returns the current index and
 * the updated list with RESULT_OK, and onDestroy tears down preloading, the player and the cache.
 */
package com.selretro.zyc.ui.video

import android.content.Intent
import android.majiaqi.lib.common.activity.CommonActivity
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.dueeeke.videoplayer.player.AbstractPlayer
import com.dueeeke.videoplayer.player.VideoView
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.result.LikeResult
import com.selretro.zyc.result.bean.Video
import com.selretro.zyc.ui.video.player.PlayTools
import com.selretro.zyc.ui.video.player.PlayerAdapter
import com.selretro.zyc.ui.video.player.PlayerController
import com.selretro.zyc.ui.video.player.PlayerRenderViewFactory
import com.selretro.zyc.ui.video.player.cache.PreloadManager
import com.selretro.zyc.ui.video.player.cache.ProxyVideoCacheManager
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.circle_player_activity.*

/**
 * 视频列表播放
 */

class CirclePlayerActivity : CommonActivity() {

    // Index of the page now playing. startPlay sets it only after the player is attached;
    // onPageSelected compares against it to skip restarting the same page, and onBackPressed
    // returns it.
    private var mCurPos: Int = 0

    private lateinit var mPreloadManager: PreloadManager

    private lateinit var mVideoView: VideoView<AbstractPlayer>

    private lateinit var mController: PlayerController

    private lateinit var mPlayerAdapter: PlayerAdapter

    // Replaced in initView by the intent's list, which the adapter is built on. Handlers write
    // updated Video objects back by position, so the list returned on back carries the changes.
    internal var videos = ArrayList<Video>()

    private val mVideoEvaluatePanel: VideoEvaluatePanel by lazy { VideoEvaluatePanel(context) }

    override fun contentViewId(): Int = R.layout.circle_player_activity

    override fun initView(savedInstanceState: Bundle?) {
        //初始化视频预加载
        mPreloadManager = PreloadManager.getInstance(this)
        // A single player for the whole activity; startPlay detaches and re-attaches it rather
        // than each page owning one.
        mVideoView = VideoView(this)
        mVideoView.setLooping(true)

        mVideoView.setRenderViewFactory(PlayerRenderViewFactory.create())
        mController = PlayerController(this)
        mVideoView.setVideoController(mController)
        // Keeps up to three pages on each side attached, so startPlay is more likely to find the
        // target page among the pager's children.
        mViewPager.setOffscreenPageLimit(3)
        videos = intent.getParcelableArrayListExtra<Video>("videos") as ArrayList<Video>

        mPlayerAdapter = PlayerAdapter(videos)
        mViewPager.setAdapter(mPlayerAdapter)
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER)
        mViewPager.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {

            // mCurItem is the page shown when the last drag began; mIsReverseScroll is true when
            // the scroll heads toward a lower index.
            private var mCurItem: Int = 0
            private var mIsReverseScroll: Boolean = false

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // Position is the page on the left of the viewport. Dragging back from page 5
                // reports 4, and 4 < 5 sets reverse to true. While it still equals the start page,
                // the flag keeps its previous value.
                if (position == mCurItem) {
                    return
                }
                mIsReverseScroll = position < mCurItem
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (position == mCurPos) return
                startPlay(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // Captures the starting page at the beginning of each drag, for the direction
                    // check above.
                    mCurItem = mViewPager.getCurrentItem()
                }
                // Preloading runs only while the pager is idle; while dragging or settling it is
                // paused, with the current index and direction passed along.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mPreloadManager.resumePreload(mCurPos, mIsReverseScroll)
                } else {
                    mPreloadManager.pausePreload(mCurPos, mIsReverseScroll)
                }
            }
        })
    }

    override fun bindEvent() {
        mPlayerAdapter.setOnclickItem(object : PlayerAdapter.AdapterEvent {
            override fun onIsLike(holder: PlayerAdapter.VideoHolder, position: Int, video: Video) {
                val dataApi = Config.Http.dataApi
                val map = Config.Http.buildParams()
                map.put("videoId", video.id)
                dataApi.changeVideoLike(map)
                    .compose(bindToLifecycle())
                    .compose(RxUtils.applySchedulers())
                    .subscribe(object : XSubscriber<LikeResult>() {
                        // Toggles the like flag. The server's count is used unless it is 0, in
                        // which case the count is adjusted locally. For example, liking with 7 and
                        // a server count of 0 gives 8; unliking at 0 stays at 0.
                        override fun onSuccess(data: LikeResult) {
                            if (data.isSuccess) {
                                if (video.isLike == 0) {
                                    video.isLike = 1
                                    video.likeNum = if (data.likeNum == 0) video.likeNum + 1 else data.likeNum
                                } else {
                                    video.isLike = 0
                                    video.likeNum = if (data.likeNum == 0) {
                                        val likeNum = video.likeNum - 1
                                        if (likeNum < 0) 0 else likeNum
                                    } else {
                                        data.likeNum
                                    }
                                }
                                // Stores the video back at its index so the list returned on back
                                // reflects the change.
                                videos[position] = video
                                if (video.hasLike()) {
                                    holder.ivLike.setImageResource(R.drawable.video_yizan)
                                } else {
                                    holder.ivLike.setImageResource(R.drawable.video_zan)
                                }
                                holder.tvLike.setText(video.likeNum.toString() + "")
                            }
                        }
                    })


            }

            override fun onCollect(holder: PlayerAdapter.VideoHolder, position: Int, video: Video) {
                // Wraps the current collect state so flatMap picks the request. Already collected
                // sends "ids" to remove; otherwise "videoId" is sent to add.
                Flowable.just(video.hasCollect())
                    .flatMap { t ->
                        val obMap = Config.Http.buildParams()
                        if (t) {
                            obMap.put("ids", video.id.toString())
                            return@flatMap Config.Http.dataApi.removeVideoCollect(obMap)
                        } else {
                            obMap.put("videoId", video.id.toString())
                            return@flatMap Config.Http.dataApi.addVideoCollect(obMap)
                        }
                    }
                    .compose(bindToLifecycle())
                    .compose(RxUtils.applySchedulers())
                    .subscribe(object : XSubscriber<BaseResult>() {
                        override fun onSuccess(data: BaseResult) {
                            // The flag flips locally only once the request reaches onSuccess, and
                            // the label then follows the new state.
                            if (video.hasCollect()) video.isCollect = 0 else video.isCollect = 1
                            videos[position] = video
                            if (video.hasCollect()) {
                                holder.tvFocus.setText("已收藏")
                            } else {
                                holder.tvFocus.setText("收藏")
                            }

                        }

                    })


            }

            override fun onComment(holder: PlayerAdapter.VideoHolder, position: Int, video: Video) {
                // A null id is passed as an empty string; the callback receives the comment count
                // reported by the panel.
                mVideoEvaluatePanel.show(video.id ?: "", object : ISimpleCallback<Int> {
                    override fun result(count: Int) {
                        // 0 means the count is unknown, so increment locally
                        if (count == 0) {
                            video.workNum = video.workNum + 1
                        } else {
                            video.workNum = count
                        }
                        videos[position] = video
                        holder.tvComment.setText(video.workNum.toString() + "")
                    }
                })
            }

            override fun onReturn(position: Int, video: Video) {
                // Goes through onBackPressed so the result intent is set, just as with the system
                // back key.
                onBackPressed()
            }

        })
    }

    override fun initData() {
        val index = this.intent.getIntExtra("position", 0)
        mViewPager.currentItem = index
        // Deferred with post so the pager has laid out its page views first, since startPlay
        // searches the pager's children for the target holder.
        mViewPager.post { startPlay(index) }
    }

    override fun onResume() {
        super.onResume()
        // Keeps playback in step with the activity lifecycle; onPause pauses the same player.
        mVideoView.resume()
    }

    override fun onPause() {
        super.onPause()
        mVideoView.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending preload tasks before the player is released and the cached video data is
        // cleared.
        mPreloadManager.removeAllPreloadTask()
        mVideoView.release()
        ProxyVideoCacheManager.clearAllCache(this)
    }

    override fun onBackPressed() {
        // The result is set before delegating. If the VideoView consumes back itself, the activity
        // stays open with the result already prepared.
        val intent = Intent()
        intent.putExtra("position", mCurPos)
        intent.putParcelableArrayListExtra("videos", videos)
        setResult(RESULT_OK, intent)
        if (!mVideoView.onBackPressed()) {
            super.onBackPressed()
        }
    }

    private fun startPlay(position: Int) {
        // Only attached children are searched. If no holder matches, nothing plays and mCurPos
        // keeps its old value.
        val count = mViewPager.childCount
        for (i in 0 until count) {
            val itemView = mViewPager.getChildAt(i)
            // Each page view's tag must hold its VideoHolder, or this cast throws.
            val viewHolder = itemView.tag as PlayerAdapter.VideoHolder
            if (viewHolder.mPosition == position) {
                mVideoView.release()

                // The player must leave its previous page's container, because Android refuses to
                // add a view that still has a parent.
                PlayTools.removeViewFromParent(mVideoView)

                val video = videos[position]
                // Plays through the preload manager's URL for the video path, so already preloaded
                // data can be reused; a null path becomes an empty string.
                val proxyUrl = mPreloadManager.getPlayUrl(video.videoPath ?: "")
                mVideoView.setUrl(proxyUrl)
                mController.addControlComponent(viewHolder.mPlayerView, true)
                // Inserted at index 0 so it sits beneath the page's other children in its
                // container.
                viewHolder.mPlayerContainer.addView(mVideoView, 0)
                mVideoView.start()
                // Updated only after playback starts, so a later onPageSelected for this same
                // position is ignored.
                mCurPos = position
                break
            }
        }
    }
}

/*
 * Plays a live stream with PLMediaPlayer onto a SurfaceView that the subclass supplies, and reacts
 * to player events by switching the loading indicator and the wait view. initData must run first:
 * it stores the surface and registers the surface callback. The player is built lazily on the
 * first surfaceChanged. Later surface changes only reattach the display, and surface create or
 * destroy only detach it, so the stream keeps running. A lost network finishes the page. onDestroy
 * stops and frees the player and gives up audio focus.
 */
package com.selretro.zyc.ui.live.base

import android.content.Context
import android.majiaqi.lib.common.activity.CommonActivity
import android.majiaqi.lib.tools.NetworkUtils
import android.media.AudioManager
import android.os.PowerManager
import android.util.Log
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import com.pili.pldroid.player.AVOptions
import com.pili.pldroid.player.PLOnErrorListener
import com.pili.pldroid.player.PLOnInfoListener
import com.pili.pldroid.player.PLMediaPlayer
import java.io.IOException
import kotlin.math.ceil
import kotlin.math.max

/**
 * 拉流播放直播的基础页面
 */
abstract class BasePullLiveActivity : CommonActivity() {

    /**
     * 直播地址
     */
    abstract fun bindPullUrl(): String

    /**
     * 渲染视图
     */
    abstract fun bindSurfaceView() : SurfaceView

    /**
     * Shown when an IO error occurs while the network is still up, and hidden again once the
     * player reports it is connected.
     */
    abstract fun bindWaitView(): View

    private val TAG: String = javaClass.simpleName
    /**
     * Assigned in initData, so the surface callbacks and prepare fail if they run before it.
     */
    private lateinit var mSurfaceView: SurfaceView
    /**
     * Null until the first surfaceChanged builds it, and null again after release.
     */
    private var mMediaPlayer: PLMediaPlayer? = null
    /**
     * Screen size in pixels, used as the box that the video is fitted into.
     */
    private var mSurfaceWidth: Int = 0
    private var mSurfaceHeight: Int = 0
    /**
     * Time of the last buffering stat log; starting at 0 means the first update always logs.
     */
    private var mLastUpdateStatTime: Long = 0
    private var mIsStopped = false
    /**
     * A failed cast yields null, and then both the audio focus request and the abandon are
     * skipped.
     */
    private val audioManager: AudioManager? by lazy {
        this@BasePullLiveActivity.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    }

    private fun initVideoView() {
        audioManager?.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        mSurfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder?) {
                // Only detaches the display; the player is kept, so the stream connection survives
                // surface recreation.
                releaseWithoutStop()
            }

            override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
                // Runs after every surface creation, so the first call builds the player and later
                // ones just hand it the new holder.
                prepare()
            }

            override fun surfaceDestroyed(holder: SurfaceHolder?) {
                releaseWithoutStop()
            }
        })

        val dm = resources.displayMetrics
        mSurfaceWidth = dm.widthPixels
        mSurfaceHeight = dm.heightPixels
    }

    private fun initMediaPlayer() {
        val options = AVOptions().apply {
            //设置链接超时时间
            setInteger("timeout", 10 * 1000)
            // 1 -> hw codec enable, 0 -> disable
            setInteger("mediacodec", intent.getIntExtra("mediaCodec", 0));
            //直播流必须加上
            setInteger("live-streaming", 1);
            setInteger("log-level", 0)
        }
        mMediaPlayer = PLMediaPlayer(context, options)?.apply {
            setLooping(intent.getBooleanExtra("loop", false))
            setOnPreparedListener {
                Log.i(TAG, "On Prepared ! prepared time = $it ms")
                start()
                mIsStopped = false
            }
            setOnVideoSizeChangedListener { width, height ->
                Log.i(TAG, "onVideoSizeChanged: width = $width, height = $height")
                if (width != 0 && height != 0) {
                    // Scales the video to fit inside the screen while keeping its aspect ratio,
                    // then centres it: 1920x1080 on a 1080x2340 screen gives ratio max(1.778,
                    // 0.462) = 1.778, which yields 1080x608.
                    val ratio = max(width.toFloat() / mSurfaceWidth, height.toFloat() / mSurfaceHeight)
                    val targetWidth = ceil(width.toDouble() / ratio).toInt()
                    val targetHeight = ceil(height.toDouble() / ratio).toInt()
                    mSurfaceView.layoutParams = FrameLayout.LayoutParams(targetWidth, targetHeight).apply {
                        gravity = Gravity.CENTER
                    }
                }
            }
            setOnCompletionListener { toast("播放结束") }
            // An IO error returns false early and skips onBackPressed; every other code shows a
            // toast, then leaves the page and returns true.
            setOnErrorListener {
                Log.e(TAG, "Error happened, errorCode = $it")
                when (it) {
                    PLOnErrorListener.ERROR_CODE_IO_ERROR -> {
                        hideLoading()
                        // 网络仍连接时显示等待视图，否则结束直播
                        if (NetworkUtils.isConnected()) {
                            bindWaitView().visibility = View.VISIBLE
                        } else {
                            toast("网络异常，直播中断")
                            // The qualifier is needed because inside apply a bare release()
                            // resolves to the player's own method; the activity's version also
                            // stops the player and clears the field.
                            this@BasePullLiveActivity.release()
                            finish()
                        }
                        return@setOnErrorListener false;
                    }
                    -2 -> toast("播放资源打开失败");
                    -4 -> toast("failed to seek !");
                    else -> toast("unknown error !")
                }
                onBackPressed()
                return@setOnErrorListener true
            }
            setOnInfoListener { what, extra ->
                Log.i(TAG, "OnInfo, what = $what, extra = $extra")
                when (what) {
                    // Codes not listed fall to the empty else and are ignored.
                    701 -> showLoading("正在加载")
                    PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START -> {
                        hideLoading()
                        Log.e(TAG, "first video render time: " + extra + "ms")
                    }
                    10002 -> hideLoading()
                    10003 -> {
                        Log.i(TAG, "Gop Time: $extra")
                    }
                    802 -> {
                        Log.i(TAG, "Hardware decoding failure, switching software decoding!")
                    }
                    340 -> {
                        Log.i(TAG, metadata.toString())
                    }
                    // videoBitrate divided by 1024 gives kbps, for example 2048000 / 1024 = 2000.
                    20001 -> Log.e(TAG, "${videoBitrate / 1024}kbps, ${videoFps}fps")
                    20002 -> Log.e(TAG, "${videoBitrate / 1024}kbps, ${videoFps}fps")
                    PLOnInfoListener.MEDIA_INFO_CONNECTED -> {
                        Log.i(TAG, "Connected !")
                        bindWaitView().visibility = View.GONE
                    }
                    10001 -> Log.i(TAG, "Rotation changed: $extra")
                    702 -> hideLoading()
                    else -> {
                    }
                }
            }
            setOnBufferingUpdateListener {
                val curr = System.currentTimeMillis()
                // Logs at most once every 3 seconds: after a log at time t, nothing more is logged
                // until an update arrives later than t + 3000 ms.
                if (curr - mLastUpdateStatTime > 3 * 1000) {
                    mLastUpdateStatTime = curr
                    Log.e(TAG, "${videoBitrate / 1024}kbps, ${videoFps}fps")
                }
            }
            setWakeMode(applicationContext, PowerManager.PARTIAL_WAKE_LOCK)
            setDataSource(bindPullUrl())
            setDisplay(mSurfaceView.holder)
            // Preparation is asynchronous; playback starts in the prepared listener.
            prepareAsync()
        }
    }

    private fun prepare() {
        // The return inside the inline run exits prepare itself, so an existing player is never
        // rebuilt.
        mMediaPlayer?.run {
            setDisplay(mSurfaceView.holder)
            return
        }
        // If either exception is thrown, the field is never assigned, so the next surfaceChanged
        // tries again.
        try {
            initMediaPlayer()
        } catch (e: UnsatisfiedLinkError) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun releaseWithoutStop() {
        mMediaPlayer?.setDisplay(null)
    }

    private fun release() {
        // Stops before releasing; clearing the field lets a later prepare build a fresh player.
        mMediaPlayer?.run {
            stop()
            release()
        }
        mMediaPlayer = null
    }

    override fun initData() {
        // Must come before initVideoView, which registers the callback on this surface's holder.
        mSurfaceView = bindSurfaceView()
        initVideoView()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Releases the player and abandons the audio focus that initVideoView requested.
        release()
        audioManager?.abandonAudioFocus(null)
    }

}

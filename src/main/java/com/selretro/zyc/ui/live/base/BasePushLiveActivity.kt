/*
 * Base activity for pushing a live camera stream with face beauty and background music. Subclasses
 * supply the push URL, the music button and the preview view. initData keeps the screen on and
 * builds the streaming profile, camera setting and streaming manager in that order, then applies
 * the face-beauty level and music settings read from LiveCache and starts spinning the music
 * button. onResume and onPause resume and pause the manager, and onDestroy releases it. The face
 * and music panels send user choices to the video filter, the face-beauty setting and the audio
 * mixer, and the music panel pauses or resumes the spin to follow the music.
 */
package com.selretro.zyc.ui.live.base

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.hardware.Camera
import android.majiaqi.lib.common.activity.CommonActivity
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import com.selretro.zyc.R
import com.selretro.zyc.ui.live.view.CameraPreviewFrameView
import com.selretro.zyc.ui.live.view.FacePanel
import com.selretro.zyc.ui.live.view.music.MusicPickerPanel
import com.qiniu.pili.droid.streaming.AVCodecType
import com.qiniu.pili.droid.streaming.AudioSourceCallback
import com.qiniu.pili.droid.streaming.CameraStreamingSetting
import com.qiniu.pili.droid.streaming.MediaStreamingManager
import com.qiniu.pili.droid.streaming.StreamStatusCallback
import com.qiniu.pili.droid.streaming.StreamingProfile
import com.qiniu.pili.droid.streaming.StreamingSessionListener
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener
import com.qiniu.pili.droid.streaming.microphone.AudioMixer
import com.qiniu.pili.droid.streaming.microphone.OnAudioMixListener

import java.io.IOException
import java.net.URISyntaxException

abstract class BasePushLiveActivity : CommonActivity(){
    /**
     * Created near the end of initPushConfig, so it stays null if setup throws before that point;
     * the music panel checks its isPause and isPlay flags before resuming or pausing anim.
     */
    internal var animListener: MyAnimatorUpdateListener? = null
    /**
     * Assigned only in initPushConfig, so reading it before initData runs throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var mProfile: StreamingProfile
    /**
     * Null until initPushConfig builds it, so the lifecycle callbacks skip it before setup or
     * after a failed setup.
     */
    internal var mMediaStreamingManager: MediaStreamingManager? = null
    protected var mCameraStreamingSetting: CameraStreamingSetting? = null
    /**
     * Taken from the manager, so it is null whenever the manager is null, and every mixer call
     * below is null-guarded.
     */
    protected var mAudioMixer: AudioMixer? = null
    @JvmField
    val TAG = javaClass.simpleName
    /**
     * Set by the face panel's open and close events and not read in this class.
     */
    protected var mIsNeedFB = true //磨皮
    internal var isPlaying = true //是否播放


    override fun onResume() {
        super.onResume()
        isPlaying = true
        if (mMediaStreamingManager != null) {
            mMediaStreamingManager!!.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        isPlaying = false
        if (mMediaStreamingManager != null) {
            mMediaStreamingManager!!.pause()
        }
    }

    abstract fun bindPushUrl(): String  //推流地址
    abstract fun bindMusicBtn(): View   //音乐按钮
    abstract fun bindPushView(): CameraPreviewFrameView  //美颜预览画面

    /**
     * Built when the activity is constructed and handed to the manager in initPushConfig.
     */
    private var streamingStateListener: StreamingStateChangedListener = PushStreamingStateListener(this)

    //直播 推流会话监听
    private var streamingSessionListener = object : StreamingSessionListener {
        override fun onPreviewSizeSelected(sizeList: List<Camera.Size>?): Camera.Size? {
            return null
        }

        //选择预览帧率
        override fun onPreviewFpsSelected(fpsList: List<IntArray>?): Int {
            return -1
        }

        override fun onRecordAudioFailedHandled(errorCode: Int): Boolean {
            return false
        }

        //SDK 重连
        override fun onRestartStreamingHandled(streamCode: Int): Boolean {
            // startStreaming runs on a new thread so this callback returns at once; it returns
            // false whatever happens on that thread.
            Log.i(TAG, "onRestartStreamingHandled")
            Thread(Runnable {
                mMediaStreamingManager?.startStreaming()
            }).start()
            return false
        }
    }
    private var streamStatusCallback: StreamStatusCallback = object : StreamStatusCallback {
        override fun notifyStreamStatusChanged(streamStatus: StreamingProfile.StreamStatus) {
            Log.e(TAG, "StreamStatus = $streamStatus")//视频码率等数据回调
        }
    }
    /**
     * A no-op callback that ignores all four arguments.
     */
    private var audioSourceCallback: AudioSourceCallback = AudioSourceCallback { _, _, _, _ -> }

    //配置参数
    private fun initPushConfig() {
        try {
            // Built first because the manager's prepare call below takes it; the publish URL comes
            // from the subclass's bindPushUrl.
            mProfile = StreamingProfile().apply {
                setVideoQuality(20)//视频质量
                setAudioQuality(StreamingProfile.AUDIO_QUALITY_MEDIUM2)//音频质量
                setBitrateAdjustMode(StreamingProfile.BitrateAdjustMode.Auto)//码率调整类型
                setEncodingSizeLevel(1)//帧大小
                setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY)//编码器码率控制参数
                setPublishUrl(bindPushUrl())//推流地址
            }

            mProfile.apply {
                setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.PORT)//编码方向
                setPictureStreamingResourceId(R.drawable.pause_publish)//图片推流
            }

            // Starts on the front camera with built-in face beauty on.
            mCameraStreamingSetting = CameraStreamingSetting().apply {
                setCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT)//相机ID
                setContinuousFocusModeEnabled(true)//连续聚焦模式
                setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)//采集分辨率
                setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9)//采集画面比,与视频推流建议保持一致
                setBuiltInFaceBeautyEnabled(true)//美颜
            }

            // Needs the subclass's preview view and must follow the two setting blocks, because
            // prepare takes both of them.
            mMediaStreamingManager = MediaStreamingManager(context, bindPushView(), AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC).apply {
                prepare(mCameraStreamingSetting, mProfile)//推流配置
                setVideoFilterType(CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY)//视频滤镜
                setStreamingStateListener(streamingStateListener)//推流状态监听
                setStreamingSessionListener(streamingSessionListener)//推流会话自定义对象
                setStreamStatusCallback(streamStatusCallback)//推流统计、质量回调
                setAudioSourceCallback(audioSourceCallback)//音频播放前的数据回调
            }

            //美颜
            var faceSeek = LiveCache.getFaceSeek()
            mCameraStreamingSetting?.faceBeautySetting?.apply {
                beautyLevel = faceSeek / 100f
                whiten = faceSeek / 100f
                redden = faceSeek / 100f
                mMediaStreamingManager?.updateFaceBeautySetting(this)
            }


            //背景音乐
            mAudioMixer = mMediaStreamingManager?.audioMixer
            mAudioMixer?.setOnAudioMixListener(object : OnAudioMixListener {
                override fun onStatusChanged(mixStatus: OnAudioMixListener.MixStatus) {
                    Log.e("背景音乐", "${mAudioMixer?.isRunning}")
                }

                override fun onProgress(currentTime: Long, totalTime: Long) {
                }
            })

            val musicVolume = LiveCache.getMusicVolume()
            val musicFile = LiveCache.getMusicFile()
            mAudioMixer?.setFile(musicFile, true)//背景音乐路径
            // Keeps the microphone at full level and scales the music by the stored value, so a
            // stored 40 gives 0.4.
            mAudioMixer?.setVolume(1f, (musicVolume * 1f) / 100)//原音和背景音乐的音量级别
            mAudioMixer?.play()//开始背景音乐
            // The listener is attached before start so it receives the first update.
            animListener = MyAnimatorUpdateListener(anim)
            anim.addUpdateListener(animListener)
            anim.start()
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    //转盘动画
    private val anim by lazy {
        val interpolator: Interpolator = LinearInterpolator()
        ObjectAnimator.ofFloat(bindMusicBtn(), "rotation", 0f, 360f).apply {
            duration = 15000
            setInterpolator(interpolator)
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
        }
    }

    //销毁
    override fun onDestroy() {
        super.onDestroy()
        // If setup failed before anim was first used, this line creates the animator just to pause
        // it.
        anim.pause() //暂停，转一半时继续执行
        mMediaStreamingManager?.destroy() //释放媒体录制相关资源,关闭画面预览
    }

    override fun initData() {
        // The flag is set before setup, so the screen stays on even if initPushConfig fails.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        initPushConfig()
    }

    //打开美颜设置界面
    protected val mFacePanel: FacePanel by lazy { FacePanel() }
    /**
     * Each call sets a new event handler on the same lazily created panel and shows it under the
     * tag "FacePanel".
     */
    protected fun showFacePanel() {
        mFacePanel.setEvent(object : FacePanel.Event {
            override fun open() {
                mIsNeedFB = true//美颜
                mMediaStreamingManager?.setVideoFilterType(CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY)
            }

            override fun close() {
                mIsNeedFB = false//美颜
                mMediaStreamingManager?.setVideoFilterType(CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_NONE)
            }

            // Uses the same progress/100 scaling as initPushConfig, but unlike music volume the
            // value is not saved to LiveCache.
            override fun seekBar(progress: Int) {
                mCameraStreamingSetting?.faceBeautySetting?.apply {
                    beautyLevel = progress / 100f
                    whiten = progress / 100f
                    redden = progress / 100f
                    mMediaStreamingManager?.updateFaceBeautySetting(this)
                }
            }
        }).show(supportFragmentManager, "FacePanel")
    }

    //打开音乐设置界面
    protected val mMusicPickerPanel: MusicPickerPanel by lazy { MusicPickerPanel() }
    protected fun showMusicPanel() {
        mMusicPickerPanel.setEvent(object : MusicPickerPanel.Event {
            override fun start() {
                // Plays only when a mixer exists and is idle; the spin resumes only if the
                // listener reports it paused.
                if (mAudioMixer != null && !mAudioMixer!!.isRunning) {
                    mAudioMixer?.play()//开始背景音乐
                    if (animListener != null && animListener!!.isPause) {
                        anim.resume()
                    }
                }
            }

            override fun pause() {
                // Pauses only a running mixer, and pauses the spin only if the listener reports it
                // playing.
                if (mAudioMixer != null && mAudioMixer!!.isRunning) {
                    mAudioMixer?.pause()//暂停背景音乐
                    if (animListener != null && animListener!!.isPlay) {
                        anim.pause()
                    }
                }
            }

            override fun stop() {
                // Stops the mixer without checking whether it is running.
                mAudioMixer?.stop()
                if (animListener != null && animListener!!.isPlay) {
                    anim.pause()
                }
            }

            override fun seekBar(progress: Int) {
                // The saved volume is what initPushConfig reads on the next setup.
                LiveCache.saveMusicVolume(progress)
                mAudioMixer?.setVolume(1f, (progress * 1f) / 100)//原音和背景音乐的音量级别
            }

            override fun file(filePath: String, progress: Int) {
                // Both values are saved before the try, so they persist even if setFile throws
                // IOException.
                LiveCache.saveMusicVolume(progress)
                LiveCache.saveMusicFile(filePath)
                try {
                    mAudioMixer?.setFile(filePath, true)//背景音乐路径
                    mAudioMixer?.setVolume(1f, (progress * 1f) / 100)//原音和背景音乐的音量级别
                    mAudioMixer?.play()//开始背景音乐
                    if (animListener != null && animListener!!.isPause) {
                        anim.resume()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }).show(supportFragmentManager, "MusicPickerPanel")
    }
}

/*
 * Stand-in for PLDroidPlayer's PLMediaPlayer, a live-stream player. It decodes nothing:
 * prepareAsync() checks that the data source's host takes a connection on its port (or that the
 * file exists) within the "timeout" option, then reports CONNECTED and onPrepared, or
 * ERROR_CODE_IO_ERROR when it cannot. start() reports rendering start. Nothing is received, so
 * bit rate and frame rate stay 0, no metadata is known and a live stream never completes.
 */
package com.pili.pldroid.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.HashMap;

public class PLMediaPlayer {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTimeoutMs;
    private PLOnPreparedListener mOnPreparedListener;
    private PLOnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private PLOnCompletionListener mOnCompletionListener;
    private PLOnErrorListener mOnErrorListener;
    private PLOnInfoListener mOnInfoListener;
    private PLOnBufferingUpdateListener mOnBufferingUpdateListener;
    private String mDataSource;
    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mReleased;

    public PLMediaPlayer(Context context, AVOptions options) {
        mTimeoutMs = options.getInteger(AVOptions.KEY_PREPARE_TIMEOUT, 10_000);
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    /** A live stream has no end to loop from. */
    public void setLooping(boolean looping) {
    }

    /** Nothing decodes here, so nothing needs the device kept awake. */
    public void setWakeMode(Context context, int mode) {
    }

    public void setDataSource(String path) {
        mDataSource = path;
    }

    /** The surface to draw on, or null to draw nowhere; the stand-in draws no picture. */
    public void setDisplay(SurfaceHolder holder) {
    }

    public void prepareAsync() {
        final String source = mDataSource;
        final long begin = SystemClock.elapsedRealtime();
        new Thread(() -> {
            boolean reachable = isReachable(source, mTimeoutMs);
            mHandler.post(() -> {
                if (mReleased) return;
                if (!reachable) {
                    if (mOnErrorListener != null) mOnErrorListener.onError(PLOnErrorListener.ERROR_CODE_IO_ERROR);
                    return;
                }
                mPrepared = true;
                if (mOnInfoListener != null) mOnInfoListener.onInfo(PLOnInfoListener.MEDIA_INFO_CONNECTED, 0);
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared((int) (SystemClock.elapsedRealtime() - begin));
                }
            });
        }).start();
    }

    public void start() {
        if (!mPrepared || mPlaying || mReleased) return;
        mPlaying = true;
        if (mOnInfoListener != null) mOnInfoListener.onInfo(PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START, 0);
    }

    public void stop() {
        mPlaying = false;
        mPrepared = false;
    }

    public void release() {
        stop();
        mReleased = true;
    }

    /** Metadata read from the stream: none, as nothing is received. */
    public HashMap<String, String> getMetadata() {
        return new HashMap<>();
    }

    /** Bits per second received: nothing is received. */
    public long getVideoBitrate() {
        return 0;
    }

    public int getVideoFps() {
        return 0;
    }

    /** A local file that exists, or a host that takes a connection on the url's port. */
    private static boolean isReachable(String url, int timeoutMs) {
        if (url == null || url.isEmpty()) return false;
        if (url.startsWith("/")) return new File(url).isFile();
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            if ("file".equals(scheme)) return new File(uri.getPath()).isFile();
            int port = uri.getPort() != -1 ? uri.getPort()
                    : "rtmp".equals(scheme) ? 1935 : "https".equals(scheme) ? 443 : 80;
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(uri.getHost(), port), timeoutMs);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }
}

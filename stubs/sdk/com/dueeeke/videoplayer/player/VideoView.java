/*
 * Stand-in for DKPlayer's VideoView: a FrameLayout that holds a render view from its
 * RenderViewFactory under its controller and reports play states to that controller. It decodes
 * nothing: start() checks that the url's file or host can be reached and then reports
 * PREPARED and PLAYING, or ERROR when it cannot be reached. A video of unknown length never ends.
 */
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.render.IRenderView;
import com.dueeeke.videoplayer.render.RenderViewFactory;
import com.dueeeke.videoplayer.render.TextureRenderView;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public class VideoView<P extends AbstractPlayer> extends FrameLayout {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    /** start() was refused because the controller shows its network warning. */
    public static final int STATE_START_ABORT = 8;

    private static final int CONNECT_TIMEOUT_MS = 10_000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RenderViewFactory mRenderViewFactory;
    private IRenderView mRenderView;
    private BaseVideoController mController;
    private String mUrl;
    private boolean mPaused;
    private int mPlayState = STATE_IDLE;
    /** Bumped by start() and release(), so a check still running for an older start is dropped. */
    private int mStartCount;

    public VideoView(Context context) {
        super(context);
    }

    /** Nothing to repeat here: the stand-in never reaches the end of a video. */
    public void setLooping(boolean looping) {
    }

    public void setRenderViewFactory(RenderViewFactory factory) {
        mRenderViewFactory = factory;
    }

    public void setVideoController(BaseVideoController controller) {
        if (mController != null) removeView(mController);
        mController = controller;
        if (controller != null) {
            addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            controller.setPlayState(mPlayState);
        }
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void start() {
        if (mPlayState != STATE_IDLE && mPlayState != STATE_START_ABORT && mPlayState != STATE_ERROR) return;
        if (mController != null && mController.showNetWarning()) {
            setPlayState(STATE_START_ABORT);
            return;
        }
        if (mRenderView == null) {
            mRenderView = mRenderViewFactory != null
                    ? mRenderViewFactory.createRenderView(getContext()) : new TextureRenderView(getContext());
            addView(mRenderView.getView(), 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mPaused = false;
        setPlayState(STATE_PREPARING);
        final int startCount = ++mStartCount;
        final String url = mUrl;
        new Thread(() -> {
            boolean reachable = isReachable(url);
            mHandler.post(() -> {
                if (startCount != mStartCount) return;
                if (!reachable) {
                    setPlayState(STATE_ERROR);
                    return;
                }
                setPlayState(STATE_PREPARED);
                setPlayState(mPaused ? STATE_PAUSED : STATE_PLAYING);
            });
        }).start();
    }

    public void pause() {
        mPaused = true;
        if (mPlayState == STATE_PLAYING) setPlayState(STATE_PAUSED);
    }

    public void resume() {
        mPaused = false;
        if (mPlayState == STATE_PAUSED) setPlayState(STATE_PLAYING);
    }

    public void release() {
        mStartCount++;
        if (mRenderView != null) {
            removeView(mRenderView.getView());
            mRenderView = null;
        }
        setPlayState(STATE_IDLE);
    }

    /** True when Back was used here; the stand-in has no full screen to leave, so Back goes on. */
    public boolean onBackPressed() {
        return false;
    }

    private void setPlayState(int playState) {
        mPlayState = playState;
        if (mController != null) mController.setPlayState(playState);
    }

    /** A local file that exists, or a host that takes a connection on the url's port. */
    private static boolean isReachable(String url) {
        if (url == null || url.isEmpty()) return false;
        if (url.startsWith("/")) return new File(url).isFile();
        try {
            URI uri = new URI(url);
            if ("file".equals(uri.getScheme())) return new File(uri.getPath()).isFile();
            int port = uri.getPort() != -1 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80;
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(uri.getHost(), port), CONNECT_TIMEOUT_MS);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }
}

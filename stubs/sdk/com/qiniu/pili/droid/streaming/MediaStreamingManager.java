/*
 * Stand-in for Qiniu streaming's MediaStreamingManager: camera preview and stream push. There is
 * no camera, encoder or push here, and the preview view is left as it is. resume() reports
 * PREPARING and READY; startStreaming() reports CONNECTING, then STREAMING when the publish url's
 * host takes a connection on its port, else IOERROR; pause() ends a stream with SHUTDOWN.
 * switchCamera() changes the camera chosen in the setting. States are reported on the main thread.
 */
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.pili.droid.streaming.microphone.AudioMixer;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public class MediaStreamingManager {

    private static final int CONNECT_TIMEOUT_MS = 10_000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AudioMixer mAudioMixer = new AudioMixer();
    private CameraStreamingSetting mSetting;
    private StreamingProfile mProfile;
    private StreamingStateChangedListener mStateListener;
    private boolean mResumed;
    private boolean mStreaming;
    /** Bumped by pause(), so a connection check still running for an earlier stream is dropped. */
    private int mSession;

    public MediaStreamingManager(Context context, GLSurfaceView view, AVCodecType codecType) {
    }

    public boolean prepare(CameraStreamingSetting setting, StreamingProfile profile) {
        mSetting = setting;
        mProfile = profile;
        return true;
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        mStateListener = listener;
    }

    /** Nothing here asks the session listener: see StreamingSessionListener. */
    public void setStreamingSessionListener(StreamingSessionListener listener) {
    }

    /** No stream data is sent, so there are no figures to report. */
    public void setStreamStatusCallback(StreamStatusCallback callback) {
    }

    /** No audio is recorded, so there is none to hand over. */
    public void setAudioSourceCallback(AudioSourceCallback callback) {
    }

    /** There is no camera picture to filter. */
    public void setVideoFilterType(CameraStreamingSetting.VIDEO_FILTER_TYPE type) {
    }

    /** There is no camera picture to filter. */
    public void updateFaceBeautySetting(CameraStreamingSetting.FaceBeautySetting setting) {
    }

    public AudioMixer getAudioMixer() {
        return mAudioMixer;
    }

    public synchronized boolean resume() {
        if (mProfile == null || mResumed) return false;
        mResumed = true;
        report(StreamingState.PREPARING);
        report(StreamingState.READY);
        return true;
    }

    public synchronized boolean startStreaming() {
        if (!mResumed || mStreaming) return false;
        mStreaming = true;
        report(StreamingState.CONNECTING);
        final int session = mSession;
        final URI url = mProfile.getPublishUrl();
        new Thread(() -> {
            boolean reachable = isReachable(url);
            synchronized (this) {
                if (session != mSession) return;
                mStreaming = reachable;
                report(reachable ? StreamingState.STREAMING : StreamingState.IOERROR);
            }
        }).start();
        return true;
    }

    public synchronized void pause() {
        mResumed = false;
        mSession++;
        if (mStreaming) {
            mStreaming = false;
            report(StreamingState.SHUTDOWN);
        }
    }

    public synchronized void destroy() {
        pause();
        mStateListener = null;
    }

    public boolean switchCamera() {
        if (mSetting == null) return false;
        mSetting.setCameraId(mSetting.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
        return true;
    }

    /** No microphone is recorded, so there is nothing to silence. */
    public void mute(boolean mute) {
    }

    private void report(StreamingState state) {
        final StreamingStateChangedListener listener = mStateListener;
        if (listener != null) mHandler.post(() -> listener.onStateChanged(state, null));
    }

    private static boolean isReachable(URI url) {
        if (url == null || url.getHost() == null) return false;
        int port = url.getPort() != -1 ? url.getPort() : "rtmp".equals(url.getScheme()) ? 1935 : 80;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(url.getHost(), port), CONNECT_TIMEOUT_MS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

/*
 * Stand-in for Qiniu streaming's StreamingSessionListener: lets the app choose camera preview size
 * and frame rate and decide on recovering from audio and stream failures. The stand-in opens no
 * camera or microphone and does not restart a stream by itself, so it asks none of these.
 */
package com.qiniu.pili.droid.streaming;

import android.hardware.Camera;

import java.util.List;

public interface StreamingSessionListener {

    Camera.Size onPreviewSizeSelected(List<Camera.Size> sizeList);

    int onPreviewFpsSelected(List<int[]> fpsList);

    boolean onRecordAudioFailedHandled(int errorCode);

    boolean onRestartStreamingHandled(int streamCode);
}

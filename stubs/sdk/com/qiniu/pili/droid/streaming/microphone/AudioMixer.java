/*
 * Stand-in for Qiniu streaming's AudioMixer: mixes a music file into the stream's sound. The
 * stand-in keeps the file and whether it is running, and reports start, pause and stop; no sound
 * is read or mixed. An empty path means no music, so play() does not start.
 */
package com.qiniu.pili.droid.streaming.microphone;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioMixer {

    private OnAudioMixListener mListener;
    private String mFile;
    private boolean mRunning;

    public void setOnAudioMixListener(OnAudioMixListener listener) {
        mListener = listener;
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void setFile(String path, boolean loop) throws IOException {
        if (path == null || path.isEmpty()) {
            stop();
            mFile = null;
            return;
        }
        if (!new File(path).isFile()) throw new FileNotFoundException(path);
        mFile = path;
    }

    /** Volumes (0..1) of the microphone and of the music; nothing is mixed here. */
    public void setVolume(float micVolume, float musicVolume) {
    }

    public boolean play() {
        if (mFile == null || mRunning) return false;
        mRunning = true;
        report(OnAudioMixListener.MixStatus.STARTED);
        return true;
    }

    public boolean pause() {
        if (!mRunning) return false;
        mRunning = false;
        report(OnAudioMixListener.MixStatus.PAUSED);
        return true;
    }

    public boolean stop() {
        mRunning = false;
        report(OnAudioMixListener.MixStatus.STOPPED);
        return true;
    }

    private void report(OnAudioMixListener.MixStatus status) {
        if (mListener != null) mListener.onStatusChanged(status);
    }
}

/*
 * Stand-in for Qiniu streaming's OnAudioMixListener: told when an AudioMixer starts, pauses or
 * stops its background music, and of its progress (never, in the stand-in: it reads no audio).
 */
package com.qiniu.pili.droid.streaming.microphone;

public interface OnAudioMixListener {

    enum MixStatus { STARTED, PAUSED, STOPPED }

    void onStatusChanged(MixStatus mixStatus);

    void onProgress(long currentTime, long totalTime);
}

/*
 * Stand-in for Qiniu streaming's StreamingStateChangedListener: told each state of a
 * MediaStreamingManager, with an extra detail (null in the stand-in).
 */
package com.qiniu.pili.droid.streaming;

public interface StreamingStateChangedListener {

    void onStateChanged(StreamingState streamingState, Object extra);
}

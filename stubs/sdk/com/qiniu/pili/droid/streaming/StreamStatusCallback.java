/*
 * Stand-in for Qiniu streaming's StreamStatusCallback: would be told the figures of a stream being
 * sent. The stand-in sends no data, so it is never called.
 */
package com.qiniu.pili.droid.streaming;

public interface StreamStatusCallback {

    void notifyStreamStatusChanged(StreamingProfile.StreamStatus streamStatus);
}

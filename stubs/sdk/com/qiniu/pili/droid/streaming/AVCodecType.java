/*
 * Stand-in for Qiniu streaming's AVCodecType: which encoders a MediaStreamingManager would use. The
 * stand-in encodes nothing.
 */
package com.qiniu.pili.droid.streaming;

public enum AVCodecType {
    SW_VIDEO_WITH_SW_AUDIO_CODEC
}

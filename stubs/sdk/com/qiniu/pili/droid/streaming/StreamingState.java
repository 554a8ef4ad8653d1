/*
 * Stand-in for Qiniu streaming's StreamingState: the states a MediaStreamingManager reports. The
 * stand-in reports PREPARING, READY, CONNECTING, STREAMING, SHUTDOWN and IOERROR; the others name
 * camera, torch and link events that it has no device for.
 */
package com.qiniu.pili.droid.streaming;

public enum StreamingState {
    PREPARING, READY, CONNECTING, STREAMING, SHUTDOWN, IOERROR, OPEN_CAMERA_FAIL, DISCONNECTED, TORCH_INFO
}

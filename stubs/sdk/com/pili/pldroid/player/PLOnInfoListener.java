/*
 * Stand-in for PLDroidPlayer's PLOnInfoListener: told of events while preparing and playing (what, extra).
 */
package com.pili.pldroid.player;

public interface PLOnInfoListener {

    /** The host of the data source took the connection. */
    int MEDIA_INFO_CONNECTED = 200;
    /** Rendering has begun; extra is the time since start() in ms. */
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    void onInfo(int what, int extra);
}

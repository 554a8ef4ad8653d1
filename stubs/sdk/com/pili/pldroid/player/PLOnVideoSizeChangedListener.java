/*
 * Stand-in for PLDroidPlayer's PLOnVideoSizeChangedListener: told the size of the video picture.
 */
package com.pili.pldroid.player;

public interface PLOnVideoSizeChangedListener {

    void onVideoSizeChanged(int width, int height);
}

/*
 * Stand-in for PLDroidPlayer's PLOnBufferingUpdateListener: told how far the buffer is filled, in percent.
 */
package com.pili.pldroid.player;

public interface PLOnBufferingUpdateListener {

    void onBufferingUpdate(int percent);
}

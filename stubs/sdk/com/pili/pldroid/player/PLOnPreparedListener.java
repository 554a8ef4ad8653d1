/*
 * Stand-in for PLDroidPlayer's PLOnPreparedListener: told that prepareAsync() has finished, with the time it took.
 */
package com.pili.pldroid.player;

public interface PLOnPreparedListener {

    void onPrepared(int preparedTime);
}

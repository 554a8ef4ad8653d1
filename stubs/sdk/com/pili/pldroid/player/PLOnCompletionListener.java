/*
 * Stand-in for PLDroidPlayer's PLOnCompletionListener: told that the stream has played to its end.
 */
package com.pili.pldroid.player;

public interface PLOnCompletionListener {

    void onCompletion();
}

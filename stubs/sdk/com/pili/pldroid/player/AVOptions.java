/*
 * Stand-in for PLDroidPlayer's AVOptions: named integer options given to a PLMediaPlayer.
 */
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {

    /** How long preparing may try to reach the data source, in ms. */
    public static final String KEY_PREPARE_TIMEOUT = "timeout";

    private final Map<String, Integer> mIntegers = new HashMap<>();

    public void setInteger(String key, int value) {
        mIntegers.put(key, value);
    }

    int getInteger(String key, int defaultValue) {
        Integer value = mIntegers.get(key);
        return value != null ? value : defaultValue;
    }
}

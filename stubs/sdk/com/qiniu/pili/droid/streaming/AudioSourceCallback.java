/*
 * Stand-in for Qiniu streaming's AudioSourceCallback: would be handed each block of recorded audio
 * before it is encoded. The stand-in records no audio, so it is never called.
 */
package com.qiniu.pili.droid.streaming;

import java.nio.ByteBuffer;

public interface AudioSourceCallback {

    void onAudioSourceAvailable(ByteBuffer buffer, int size, long timestampNs, boolean endOfStream);
}

/*
 * Stand-in for PLDroidPlayer's PLOnErrorListener: told why playing failed; answers whether it handled the error.
 */
package com.pili.pldroid.player;

public interface PLOnErrorListener {

    /** The data source could not be read: its host took no connection or the file is missing. */
    int ERROR_CODE_IO_ERROR = -3;

    boolean onError(int errorCode);
}

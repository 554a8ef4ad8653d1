/*
 * Stand-in for Umeng share's UMImage: an image (here a drawable resource) sent with a share.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final int mResId;

    public UMImage(Context context, int resId) {
        mResId = resId;
    }
}

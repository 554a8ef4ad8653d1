// Stand-in for Matisse's (com.zhihu.matisse) image engine: how the media picker
// (me.bzcoder.mediapicker.MediaPickerActivity) draws its grid thumbnails and its larger preview.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
    /** a square thumbnail of resize x resize pixels, placeholder shown until it is loaded */
    void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    /** the image (or a video's frame) fitted into resizeX x resizeY pixels */
    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);
}

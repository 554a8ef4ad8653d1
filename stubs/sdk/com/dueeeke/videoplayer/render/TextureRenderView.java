/*
 * Stand-in for DKPlayer's TextureRenderView: a TextureView used as a render view. No decoder draws
 * on it here, so it stays blank.
 */
package com.dueeeke.videoplayer.render;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

public class TextureRenderView extends TextureView implements IRenderView {

    public TextureRenderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }
}

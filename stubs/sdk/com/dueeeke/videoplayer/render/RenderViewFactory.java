/*
 * Stand-in for DKPlayer's RenderViewFactory: makes the render view a VideoView places under its
 * controller when it starts playing.
 */
package com.dueeeke.videoplayer.render;

import android.content.Context;

public abstract class RenderViewFactory {

    public abstract IRenderView createRenderView(Context context);
}

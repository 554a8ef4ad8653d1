/*
 * Gives the video player its render views; each one is a PlayerRenderView wrapped around a new
 * TextureRenderView for the given context.
 */
package com.selretro.zyc.ui.video.player;

import android.content.Context;

import com.dueeeke.videoplayer.render.IRenderView;
import com.dueeeke.videoplayer.render.RenderViewFactory;
import com.dueeeke.videoplayer.render.TextureRenderView;

public class PlayerRenderViewFactory extends RenderViewFactory {

    public static PlayerRenderViewFactory create() {
        return new PlayerRenderViewFactory();
    }

    @Override
    public IRenderView createRenderView(Context context) {
        // Called once for each render view the player needs, so every call builds a fresh pair.
        return new PlayerRenderView(new TextureRenderView(context));
    }
}

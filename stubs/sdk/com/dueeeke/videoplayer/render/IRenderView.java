/*
 * Stand-in for DKPlayer's IRenderView: the surface a VideoView shows its picture on. The stand-in
 * decodes no video, so the VideoView only needs the view to place under its controller.
 */
package com.dueeeke.videoplayer.render;

import android.view.View;

public interface IRenderView {

    View getView();
}

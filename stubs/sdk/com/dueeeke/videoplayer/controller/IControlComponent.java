/*
 * Stand-in for DKPlayer's IControlComponent: a part of a video controller's UI (cover, buttons)
 * that follows the play state of the VideoView the controller is set on.
 */
package com.dueeeke.videoplayer.controller;

import android.view.View;

public interface IControlComponent {

    /** The view that BaseVideoController.addControlComponent places in the controller unless private. */
    View getView();

    /** Called with VideoView.STATE_* on every change of the play state. */
    void onPlayStateChanged(int playState);
}

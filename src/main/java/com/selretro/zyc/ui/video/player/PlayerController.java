/*
 * Video controller that adds nothing of its own. It returns no layout, and it answers false when
 * the base controller asks whether to show its network warning.
 */
package com.selretro.zyc.ui.video.player;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dueeeke.videoplayer.controller.BaseVideoController;

public class PlayerController extends BaseVideoController {


    public PlayerController(@NonNull Context context) {
        super(context);
    }

    public PlayerController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        // A layout id of 0 means the controller supplies no layout of its own.
        return 0;
    }

    @Override
    public boolean showNetWarning() {
        return false;
    }


}

/*
 * Stand-in for DKPlayer's BaseVideoController: the layer a VideoView lays over its picture. It
 * inflates the subclass's layout (none for id 0), holds the control components and hands each
 * play state of its VideoView on to them.
 */
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class BaseVideoController extends FrameLayout {

    private final Set<IControlComponent> mComponents = new LinkedHashSet<>();
    private int mPlayState;

    public BaseVideoController(Context context) {
        this(context, null);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getLayoutId() != 0) {
            LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        }
    }

    /** The controller's own layout, or 0 for none. */
    protected abstract int getLayoutId();

    /**
     * Asked by VideoView.start(): true keeps the video from starting, as the user pays for the data
     * of a metered connection.
     */
    public boolean showNetWarning() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.isActiveNetworkMetered();
    }

    /**
     * Adds a component; a private one keeps its view where it is (e.g. in a list page), otherwise its
     * view is placed in this controller. Adding one twice has no effect.
     */
    public void addControlComponent(IControlComponent component, boolean isPrivate) {
        if (!mComponents.add(component)) return;
        if (!isPrivate) addView(component.getView());
        component.onPlayStateChanged(mPlayState);
    }

    /** Called by the VideoView this controller is set on. */
    public void setPlayState(int playState) {
        mPlayState = playState;
        for (IControlComponent component : mComponents) {
            component.onPlayStateChanged(playState);
        }
    }
}

/*
 * Tracks whether the animator is turning or paused: each frame update marks it playing, and a
 * pause marks it paused. The constructor registers only the pause listener. A resume clears
 * isPause but leaves isPlay false until the next frame arrives.
 */
package com.selretro.zyc.ui.live.base

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator

/**
 * 转盘动画状态：每一帧说明转盘在转，暂停时停在当前角度（可继续）
 */
class MyAnimatorUpdateListener(anim: ObjectAnimator) : ValueAnimator.AnimatorUpdateListener, Animator.AnimatorPauseListener {

    /** 转盘已暂停 **/
    var isPause = false
        private set

    /** 转盘正在转动 **/
    var isPlay = false
        private set

    init {
        anim.addPauseListener(this)
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        isPlay = true
        isPause = false
    }

    override fun onAnimationPause(animation: Animator) {
        isPlay = false
        isPause = true
    }

    override fun onAnimationResume(animation: Animator) {
        isPause = false
    }
}

/*
 * Floats tinted hearts up from the bottom centre. addHeart layers a colour-filtered heart inside a
 * border drawable, adds it as a fixed-size ImageView and hands it to start. Each heart grows in
 * over 300 ms, then rises, drifts to two random sideways offsets and fades over 2500 ms. It is
 * removed from the layout when that sequence ends.
 */
package com.selretro.zyc.ui.live.view.like

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.selretro.zyc.R
import java.util.Random

/**
 * 点赞爱心：每颗心从底部出现，一边上飘一边左右摆动、渐隐，结束后移除
 */
class HeartHonorLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val random = Random()
    /**
     * Sizes are converted from dp to pixels: at density 3, a heart is 96 px and the border inset
     * is 6 px.
     */
    private val heartSize = (32 * resources.displayMetrics.density).toInt()
    private val borderWidth = (2 * resources.displayMetrics.density).toInt()

    fun addHeart(color: Int) {
        // This form uses the same drawable for both layers, so the untinted copy shows as a rim
        // around the tinted one.
        addHeart(color, R.drawable.red_heart, R.drawable.red_heart)
    }

    fun addHeart(color: Int, heartRes: Int, borderRes: Int) {
        // mutate() gives this heart its own state, so the colour filter does not tint other uses
        // of the resource. The !! throws if getDrawable returns null.
        val heart = ContextCompat.getDrawable(context, heartRes)!!.mutate()
        heart.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        val border = ContextCompat.getDrawable(context, borderRes)!!.mutate()
        val drawable = LayerDrawable(arrayOf<Drawable>(border, heart))
        drawable.setLayerInset(1, borderWidth, borderWidth, borderWidth, borderWidth)

        val view = ImageView(context)
        view.setImageDrawable(drawable)
        addView(view, LayoutParams(heartSize, heartSize, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        start(view)
    }

    private fun start(view: ImageView) {
        // The rise is the height above the heart, with a minimum of one heart. For example, a 400
        // px layout with a 96 px heart rises 304 px, and an unmeasured 0 px layout still rises 96
        // px.
        val rise = (height - heartSize).coerceAtLeast(heartSize).toFloat()
        // Each sideways keyframe is random within [-swing, swing], which keeps the centred heart
        // inside the layout's width.
        val swing = (width - heartSize) / 2f
        val appear = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 0.2f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 0.2f, 1f),
                ObjectAnimator.ofFloat(view, "alpha", 0.2f, 1f)
            )
            duration = 300
            interpolator = DecelerateInterpolator()
        }
        val fly = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(view, "translationY", 0f, -rise),
                ObjectAnimator.ofFloat(view, "translationX", 0f, (random.nextFloat() * 2 - 1) * swing, (random.nextFloat() * 2 - 1) * swing),
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
            )
            duration = 2500
            interpolator = AccelerateInterpolator(0.6f)
        }
        AnimatorSet().apply {
            playSequentially(appear, fly)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    removeView(view)
                }
            })
            start()
        }
    }
}

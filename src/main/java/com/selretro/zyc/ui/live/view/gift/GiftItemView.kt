/*
 * Shows one running gift banner with the sender's avatar and name, the gift name, the type image
 * and a count that pops from double size. setGift decides whether an incoming gift continues the
 * current streak (same type and same sender name) or starts a new one, which resets the count and
 * redraws the banner. addNum adds to the count, makes the banner visible if it is hidden, and
 * restarts a three-second timer whose runnable hides the banner and zeroes the count. Callers can
 * use isShowIng to tell whether the banner is busy. The animator listener is told when each count
 * animation starts and ends.
 */
package com.selretro.zyc.ui.live.view.gift

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.zyc.R

/**
 * 单个赠送礼物显示View
 */
class GiftItemView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Replaced on every setGift call, even when the streak continues, so later redraws and end
     * callbacks see the newest gift.
     */
    internal var gift: Gift? = null

    /**
     * 累计礼物数量
     */
    private var giftNum = 0

    /**
     * 是否展示中
     */
    private var isShow = false

    private var onAnimatorListener: OnAnimatorListener? = null

    private var mHandler = Handler()
    private var avatar: ImageView? = null
    private var giftIv: ImageView? = null
    private var name: TextView? = null
    private var giftName: TextView? = null
    private var giftNumTv: TextView? = null

    init {
        orientation = VERTICAL
        // Starts hidden; only show makes it visible.
        visibility = View.INVISIBLE
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Inflated without a parent and then added as the only child.
        val root = LayoutInflater.from(context).inflate(R.layout.item_gift_message, null, false)
        avatar = root.findViewById(R.id.avatar)
        giftIv = root.findViewById(R.id.gift_type)
        name = root.findViewById(R.id.name)
        giftName = root.findViewById(R.id.gift_name)
        giftNumTv = root.findViewById(R.id.gift_num)
        addView(root)
    }

    /**
     * 3秒后隐藏并清空累计数量
     */
    var runnable: Runnable = object : Runnable {
        // Runs after the delay; once it has run, the next addNum counts from zero again.
        override fun run() {
            isShow = false
            giftNum = 0
            visibility = View.INVISIBLE
        }
    }

    /**
     * 是否展示中
     */
    fun isShowIng(): Boolean {
        return isShow
    }

    /**
     * 设置礼物信息，判断是否能否累计
     */
    fun setGift(gift: Gift?) {
        // A new streak starts when nothing is stored yet, when the type differs, or when the
        // sender name differs. For example, if user A sends type 3 twice, the second call keeps
        // giftNum and only swaps the stored gift.
        if (null == this.gift || this.gift!!.giftType != gift?.giftType || !TextUtils.equals(gift?.userName, this.gift!!.userName)) {
            giftNum = 0
            this.gift = gift
            refreshView()
            return
        }
        this.gift = gift
    }

    /**
     * 显示礼物数量,礼物数量来个放大缩小动画
     */
    private fun scaleView(view: View?, duration: Long) {
        val animator = AnimatorSet()
        val animator1 = ObjectAnimator.ofFloat(view, "scaleX", 2f, 1f)
        val animator2 = ObjectAnimator.ofFloat(view, "scaleY", 2f, 1f)
        // Both axes shrink linearly from 2 to 1 together over the given duration.
        animator.duration = duration
        animator.interpolator = LinearInterpolator()
        animator.play(animator2).with(animator1)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                onAnimatorListener?.onAnimationEnd(gift)
            }

            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                onAnimatorListener?.onAnimationStart(animation)
            }
        })
        animator.start()
    }

    /**
     * 刷新View,展示礼物数量也要大小动画
     */
    @SuppressLint("SetTextI18n")
    fun refreshView() {
        gift?.let {
            avatar?.apply {
                if (!TextUtils.isEmpty(it.userIcon)) {
                    Glide.with(this@GiftItemView.context).load(it.userIcon).apply(RequestOptions().placeholder(R.drawable.my_head_img).error(R.drawable.my_head_img).circleCrop()).into(this)
                } else {
                    setImageResource(R.drawable.my_head_img)
                }
            }
            name?.text = it.userName
            val giftName = if (it.giftName.isEmpty()) "小礼物" else {
                it.giftName
            }
            this.giftName?.text = "送主播$giftName"
            // Shows the gift's own num rather than the accumulated giftNum; addNum overwrites this
            // text with the running total.
            giftNumTv?.text = "x${it.num}"
            giftIv?.setImageResource(it.getImg())
            scaleView(giftNumTv, 200)
        }
    }

    /**
     * 添加动画，延迟时间刷新，让礼物数量展示最后一个才消失
     */
    fun addNum(num: Int) {
        this.giftNum += num
        this.giftNumTv?.text = "x${this.giftNum}"
        scaleView(giftNumTv, 200)
        // Drops the pending hide so the countdown restarts. For example, three calls one second
        // apart keep the banner up until three seconds after the last call.
        mHandler.removeCallbacks(runnable)
        if (!isShow) {
            show()
        }
        // Queues the hide three seconds after this call.
        mHandler.postDelayed(runnable, 3000)
    }

    /**
     * 展示View
     */
    fun show() {
        isShow = true
        visibility = View.VISIBLE
        mHandler.postDelayed(runnable, 3000)
    }

    fun setOnAnimatorListener(listener: OnAnimatorListener?) {
        onAnimatorListener = listener
    }

    /**
     * 动画监听者
     */
    interface OnAnimatorListener {
        fun onAnimationStart(animation: Animator?)
        fun onAnimationEnd(gift: Gift?)
    }

}

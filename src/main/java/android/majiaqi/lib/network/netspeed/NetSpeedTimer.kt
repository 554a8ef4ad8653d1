/*
 * Samples network speed for this app's own uid on a background java.util.Timer thread and pushes
 * each result to a NetSpeedCallback. Delay and period are set through chained setters before
 * startSpeedTimer, which reads them once when scheduling. stopSpeedTimer cancels the current task.
 */
package android.majiaqi.lib.network.netspeed

import android.content.Context
import java.util.Timer
import java.util.TimerTask

/**
 * 测速类：
 * 默认延时1.0S 1.0S更新一次
 */
class NetSpeedTimer {

    private lateinit var mContext: Context
    private var delayTime: Long = 1000L
    private var periodTime: Long = 1000L
    private lateinit var mNetSpeed: NetSpeed
    private var mSpeedTimerTask: NetSpeedTimer.SpeedTimerTask? = null
    private lateinit var mCallback: NetSpeedCallback

    /**
     * Leaves context, NetSpeed and callback uninitialized, so startSpeedTimer needs the
     * three-argument constructor.
     */
    constructor()

    constructor(context: Context, netSpeed: NetSpeed, mCallback: NetSpeedCallback) {
        mContext = context
        mNetSpeed = netSpeed
        this.mCallback = mCallback
    }

    //设置延时时间
    fun setDelayTime(delay: Long): NetSpeedTimer {
        delayTime = delay
        return this
    }

    //设置周期
    fun setPeriodTime(period: Long): NetSpeedTimer {
        periodTime = period
        return this
    }

    //开始定时器
    fun startSpeedTimer() {
        val timer = Timer()
        // Builds a new task on every start because one TimerTask can be scheduled only once.
        mSpeedTimerTask = SpeedTimerTask(mNetSpeed, mCallback, mContext)
        // Times are in milliseconds; a negative delay or a period of zero or less makes schedule
        // throw IllegalArgumentException.
        timer.schedule(mSpeedTimerTask!!, delayTime, periodTime)
    }

    //停止定时器
    fun stopSpeedTimer() {
        mSpeedTimerTask?.cancel()
    }

    private class SpeedTimerTask(
        private val mNetSpeed: NetSpeed?,
        private val mCallback: NetSpeedCallback?,
        private val mContext: Context
    ) : TimerTask() {

        override fun run() {
            if (mNetSpeed != null && mCallback != null) {
                // Runs on the Timer thread, so callback code must switch threads before touching
                // views.
                val netSpeed = mNetSpeed.getNetSpeed(mContext.applicationInfo.uid)
                mCallback.netSpeed(netSpeed)
            }
        }
    }
}

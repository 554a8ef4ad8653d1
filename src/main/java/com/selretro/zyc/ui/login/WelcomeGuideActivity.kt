/*
 * Shows a guide banner built from the guideImages URL list in the launching intent, with a skip
 * label that counts down once per second. A Timer task lowers secondsLeft and, at zero, cancels
 * the timer and calls start, which picks the next screen by whether a user id is saved. Tapping
 * the label cancels the task and calls start at once.
 */
package com.selretro.zyc.ui.login

import android.annotation.SuppressLint
import android.content.Intent
import android.majiaqi.lib.common.activity.CommonActivity
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.ui.MainActivity
import com.zhouwei.mzbanner.MZBannerView
import com.zhouwei.mzbanner.holder.MZHolderCreator
import com.zhouwei.mzbanner.holder.MZViewHolder
import java.util.Timer
import java.util.TimerTask

class WelcomeGuideActivity : CommonActivity() {

    private var mzBannerView: MZBannerView<String>? = null

    var secondsLeft = 5
    val timer = Timer()

    override fun initView(savedInstanceState: Bundle?) {
        mzBannerView = findViewById(R.id.mBannerView)
    }

    override fun initData() {
        val urlList = intent.getStringArrayListExtra("guideImages") ?: arrayListOf()

        //设置数据
        mzBannerView?.run {
            setPages(urlList, object : MZHolderCreator<MZViewHolder<String>> {
                override fun createViewHolder(): GuideViewHolder = GuideViewHolder()
            })
            setDuration(3000)
            // Looping is on only with two or more pages, so a single image or an empty list stays
            // still.
            setCanLoop(urlList.size > 1)
            start()
        }

        findViewById<TextView>(R.id.tv).setOnClickListener {
            task.cancel()
            start()
        }
        // The first tick fires after 1000 ms and then every 1000 ms, so from 5 the label reads 4,
        // 3, 2, 1, 0 and navigation happens about five seconds in.
        timer.schedule(task, 1000, 1000)
    }

    fun start() {
        // A missing or empty saved user id leads to login; any other value goes straight to the
        // main screen.
        val userId = Config.SP.get("user_Id", "") as String
        if (TextUtils.isEmpty(userId)) {
            startActivity(
                Intent(context, LoginAndRegisterActivity::class.java),
                true
            )
        } else {
            startActivity(Intent(context, MainActivity::class.java), true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }

    override fun bindEvent() {
    }

    override fun contentViewId() = R.layout.welcome_guide_activity

    private val task = object : TimerTask() {

        @SuppressLint("SetTextI18n")
        override fun run() {
            // Timer runs tasks on its own background thread, so the counter change, label update
            // and navigation are posted through uiHandler.
            uiHandler.post {
                secondsLeft--
                val view = findViewById<TextView>(R.id.tv)
                view.text = "跳过 $secondsLeft"
                if (secondsLeft <= 0) {
                    timer.cancel()
                    start()
                }
            }
        }
    }
}

/*
 * Serves as the base activity that runs a fixed setup order in onCreate and undoes it in
 * onDestroy. onCreate applies swipe-back, optionally registers with the bus, inflates the layout,
 * calls initView and bindEvent only when a layout id is given, then calls initData and sets up
 * immersion. When immersion is on, the decor view gets a global layout listener and a system UI
 * visibility listener, and both, along with focus changes, reapply fullscreen flags. A lazily
 * built loading dialog is shown and dismissed through a main-looper handler. Starting and
 * finishing activities applies the transition animations from XConf.
 */
package android.majiaqi.lib.common.activity

import android.content.Intent
import android.graphics.Rect
import android.majiaqi.lib.XConf
import android.majiaqi.lib.common.base.MSwipeBackActivity
import android.majiaqi.lib.common.event.BusProvider
import android.majiaqi.lib.common.imp.ICommonView
import android.majiaqi.lib.tools.other.ToastHelper
import android.majiaqi.lib.ui.LoadingDialog
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import com.jaeger.library.StatusBarUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import me.yokeyword.fragmentation.SupportHelper

/**
 * Description: 所有CommonActivity基类
 *
 */
abstract class CommonActivity : MSwipeBackActivity(), ICommonView {

    /**
     * Assigned to this in onCreate, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: RxAppCompatActivity
        protected set
    private var mDecorView: View? = null
    /**
     * onDestroy clears every pending callback on this handler, so a dialog show or dismiss still
     * queued at destroy time never runs; the loading dialog is dismissed there instead.
     */
    var uiHandler = Handler(Looper.getMainLooper())
        protected set

    /**
     * By default these toggles follow XConf, and a subclass can override them per activity.
     */
    override fun rxBusEnable(): Boolean = XConf.rxBusEnable
    override fun immerseUiEnable(): Boolean = XConf.immerseUiEnable
    override fun swipeBackEnable(): Boolean = XConf.swipeBackEnable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        //滑动返回
        setSwipeBackEnable(swipeBackEnable())
        //注册
        if (rxBusEnable()) {
            BusProvider.getBus().register(this)
        }
        // A contentViewId of zero or less skips setContentView, initView and bindEvent, but
        // initData and immerseUi still run.
        if (contentViewId() > 0) {
            setContentView(contentViewId())
            initView(savedInstanceState)
            bindEvent()
        }
        initData()
        immerseUi()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing a null token removes all callbacks and messages, not only one.
        uiHandler.removeCallbacksAndMessages(null)
        loadingDialog?.dismiss()
        //注销
        if (rxBusEnable()) {
            BusProvider.getBus().unregister(this)
        }
        //一定要隐藏键盘
        SupportHelper.hideSoftInput(mDecorView)
        // The field is set only by immerseUi when immersion is enabled, so it stays null
        // otherwise.
        mDecorView = null
    }

    // 界面沉浸
    fun immerseUi() {
        if (immerseUiEnable()) {
            mDecorView = window.decorView
            mDecorView?.apply {
                viewTreeObserver.addOnGlobalLayoutListener(mGlobalLayoutListener)
                setOnSystemUiVisibilityChangeListener(object : View.OnSystemUiVisibilityChangeListener {
                    override fun onSystemUiVisibilityChange(visibility: Int) {
                        // The visibility value equals SYSTEM_UI_FLAG_VISIBLE when the bars have
                        // reappeared, and the fullscreen flags are then applied again.
                        if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                            autoSystemUi()
                        }
                    }
                })
            }
        } else {
            // When immersion is off, the translucent status bar with dark text is used instead.
            initStatusBar()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Regaining focus, for example after a dialog closes, reapplies immersion.
        if (hasFocus && immerseUiEnable()) {
            autoSystemUi()
        }
    }

    // 键盘收起后重新进入沉浸
    private val mGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        mDecorView?.apply {
            val visibleRect = Rect().apply {
                getWindowVisibleDisplayFrame(this)
            }
            val density = resources.displayMetrics.density
            val heightDiff = rootView.height - (visibleRect.bottom).toFloat()
            // A gap of more than 100dp between the root view height and the bottom of the visible
            // frame is read as an open keyboard. For example, with density 3, root 2400 and bottom
            // 1500, the diff is 900 and greater than 300, so nothing happens. Once the keyboard
            // closes, the bottom returns to 2400, the diff is 0, and the flags are reapplied.
            if (heightDiff <= 100 * density) {
                autoSystemUi()
            }
        }
    }

    override fun initStatusBar() {
        statusBarColorForImageView()
        statusText(true)
    }

    private fun autoSystemUi() {
        // Below KitKat nothing is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mDecorView?.apply {
                systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                // Once the flags are set, the layout listener is removed, and after that only the
                // visibility listener and focus changes reapply them.
                viewTreeObserver.removeOnGlobalLayoutListener(mGlobalLayoutListener)
            }
        }
    }


    /**
     * StatusBar
     */
    fun statusBarColor(color: Int) {
        // Here color is a color resource id, resolved through ContextCompat, and alpha 0 is
        // passed.
        statusBarColorForSwipeBack(color, 0)
    }

    fun statusBarColorForSwipeBack(color: Int, alpha: Int) {
        StatusBarUtil.setColorForSwipeBack(
            context,
            ContextCompat.getColor(context, color),
            alpha
        )
    }


    fun statusBarColorForImageView() {
        statusBarTranslucentForImageView(0)
    }

    fun statusBarTranslucentForImageView(alpha: Int) {
        // Called with alpha 0 from statusBarColorForImageView.
        StatusBarUtil.setTranslucentForImageViewInFragment(context, alpha, null)
    }

    fun statusText(dark: Boolean) {
        // 6.0以上通过SYSTEM_UI_FLAG_LIGHT_STATUS_BAR设置状态栏文字黑色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When dark is true the light-status-bar flag is used and the text turns dark;
            // otherwise only LAYOUT_STABLE is used. Either way LAYOUT_FULLSCREEN is added, and the
            // assignment replaces any flags set earlier. Below M nothing changes.
            val visibility =
                if (dark) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.decorView.systemUiVisibility = visibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    // 工具方法
    val rxPermissions: RxPermissions
        get() {
            // A new instance is built on every access, and its logging follows XConf.DEV.
            val rxPermissions = RxPermissions(this)
            rxPermissions.setLogging(XConf.DEV)
            return rxPermissions
        }

    fun toast(msg: String?) {
        ToastHelper.DEFAULT.show(msg)
    }


    private var loadingDialog: LoadingDialog? = null

    override fun showLoading(message: String) {
        // The dialog is created once and reused, and touching outside it does not cancel it.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context)
            loadingDialog?.setCanceledOnTouchOutside(false)
        }
        // An empty or blank message falls back to the default title.
        if (!TextUtils.isEmpty(message))
            loadingDialog?.setTitle(message)
        else
            loadingDialog?.setTitle("加载中")
        // Showing is posted to the main looper, so it runs after the current work and is dropped
        // if onDestroy clears the handler first.
        uiHandler.post {
            loadingDialog?.show()
        }
    }

    override fun hideLoading() {
        if (loadingDialog != null) {
            // isShowing is checked when the posted dismiss runs, after a show posted before it.
            uiHandler.post {
                if (loadingDialog?.isShowing!!) {
                    loadingDialog?.dismiss()
                }
            }
        }
    }

    fun updateLoadMsg(message: String) {
        // This has no effect until showLoading has created the dialog.
        if (loadingDialog != null) loadingDialog?.setTitle(message)
    }

    fun startActivity(intent: Intent, finish: Boolean) {
        startActivity(intent)
        // When finish is true, the overridden finish sets the finish animations first, and the
        // start pair set just below is applied after it.
        if (finish) finish()
        overridePendingTransition(XConf.enterAnim2Start, XConf.exitAnim2Start)
    }

    override fun finish() {
        super.finish()
        // Every finish, including the one triggered from startActivity, sets the finish animations
        // from XConf.
        overridePendingTransition(XConf.enterAnim2Finish, XConf.exitAnim2Finish)
    }
}

/*
 * Base fragment that holds shared screen plumbing. It inflates its layout once and reuses that
 * view when the view is recreated, wraps it for swipe-back, and registers with the event bus from
 * onStart to onDestroyView when that is enabled. initView runs in onActivityCreated, while
 * bindEvent and then initData run in onLazyInitView. A single LoadingDialog is created lazily and
 * shown or hidden through a main-looper Handler, whose pending work is dropped when the view is
 * destroyed. The navigation helpers apply the animations configured in XConf to the host activity.
 */
package android.majiaqi.lib.common.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.majiaqi.lib.XConf
import android.majiaqi.lib.common.base.MSwipeBackFragment
import android.majiaqi.lib.common.event.BusProvider
import android.majiaqi.lib.common.imp.ICommonView
import android.majiaqi.lib.tools.other.ToastHelper
import android.majiaqi.lib.ui.LoadingDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.tbruyelle.rxpermissions2.RxPermissions

abstract class CommonFragment :MSwipeBackFragment(),ICommonView  {
    /**
     * Set in onAttach; because it is lateinit, reading it before attach throws.
     */
    lateinit var hostActivity: Activity
        protected set
    /**Loading提示对话框**/
    private var loadingDialog: LoadingDialog? = null
    /**视图**/
    private var mDecorView: View?=null
    /**UI线程 Handler**/
    var uiHandler: Handler = Handler(Looper.getMainLooper())
        /**
         * Bound to the main looper, so posted dialog work runs on the UI thread whatever thread
         * calls.
         */
        protected set

    /**
     * 宿主Activity 附加
     *
     * @param context Context
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.hostActivity = context as Activity
    }


    override fun rxBusEnable(): Boolean {
        return XConf.rxBusEnable
    }

    override fun immerseUiEnable(): Boolean {
        return  XConf.immerseUiEnable
    }

    override fun swipeBackEnable(): Boolean {
        return  XConf.swipeBackEnable2Fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The first call inflates contentViewId(). Later calls reuse the cached view and detach it
        // from its old parent, because a view that still has a parent cannot be attached again.
        if (mDecorView==null&& contentViewId()>0){
            mDecorView=inflater.inflate(contentViewId(),null)
        }else {
            //inflate只在初始加载时候执行，防止页面状态被重置
            (mDecorView!!.parent as ViewGroup).removeView(mDecorView)
        }
        setSwipeBackEnable(swipeBackEnable())
        getRootView(mDecorView!!)
        // Returns the layout wrapped for swipe-back, not the raw layout.
        return attachToSwipeBack(mDecorView!!)
    }

    override fun onStart() {
        super.onStart()
        if (rxBusEnable()){
            BusProvider.getBus().register(this)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView(savedInstanceState)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        bindEvent()
        initData()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
         // Once the enter animation ends, the window resizes for the keyboard; onDestroyView sets
         // it back to pan.
         hostActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops pending show and hide runnables, so none of them reach the dialog after the view
        // is gone.
        uiHandler.removeCallbacksAndMessages(null)
        loadingDialog?.dismiss()
        if (rxBusEnable()){
            BusProvider.getBus().unregister(this)
        }
        hostActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        hideSoftInput()
    }

    fun getRxPermissions(): RxPermissions {
        // Builds a new RxPermissions on every call, with logging following XConf.DEV.
        val rxPermissions = RxPermissions(_mActivity)
        rxPermissions.setLogging(XConf.DEV)
        return rxPermissions
    }
    /**
     * 吐司
     * @param msg String?
     */
    fun toast(msg: String?){
        ToastHelper.DEFAULT.show(msg)
    }
    override fun showLoading(message: String) {
        // The dialog is created once and then reused. Its title falls back to the fixed loading
        // text when message is null or empty.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(hostActivity)
            this.loadingDialog!!.setCanceledOnTouchOutside(false)
        }

        if (!TextUtils.isEmpty(message)) {
            loadingDialog!!.setTitle(message)
        } else {
            loadingDialog!!.setTitle("加载中")
        }
        // Only showing is posted to the UI thread; creating the dialog and setting the title run
        // on the caller's thread.
        uiHandler.post {
            if(loadingDialog!=null){
               loadingDialog!!.show()
            }
        }
    }

    override fun hideLoading() {
        if (loadingDialog != null) {
            // Posted to the same handler, so it runs after any show that showLoading posted
            // earlier.
            uiHandler.post {
                if (loadingDialog!!.isShowing) loadingDialog?.dismiss()
            }
        }
    }

    /**
     * 更新加载文字
     *
     * @param message String
     */
    fun updateLoadMsg(message: String) {
        // Does nothing if showLoading has never created the dialog.
        loadingDialog?.setTitle(message)
    }

    /**
     * Left empty, so the status bar is not changed unless a subclass overrides this.
     */
    override fun initStatusBar() {
    }

    fun startActivity(intent: Intent, finish: Boolean) {
        startActivity(intent)
        // When finish is true, finish() applies the finish animations, and then the start
        // animations are passed to a second overridePendingTransition call.
        if (finish) {
            finish()
        }
        hostActivity.overridePendingTransition(XConf.enterAnim2Start, XConf.exitAnim2Start)
    }


    fun finish() {
        hostActivity.finish()
        hostActivity.overridePendingTransition(XConf.enterAnim2Finish, XConf.exitAnim2Finish)
    }


    /**
     * 获取根视图
     * @param rootView View
     */
    open fun getRootView(rootView:View){
    }
}

/*
 * Host activity for the login and registration fragments. It loads LoginFragment as the root of
 * mContainerView only when no LoginFragment is found, so recreating the activity does not add a
 * second one. bindEvent asks for storage and camera permissions and shows a toast when not all of
 * them are granted.
 */
package com.selretro.zyc.ui.login

import android.Manifest
import android.annotation.SuppressLint
import android.majiaqi.lib.common.activity.CommonActivity
import android.os.Bundle
import com.selretro.zyc.R
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

/***
 *    desc   : 登录/注册界面
 */
class LoginAndRegisterActivity : CommonActivity() {
    /**
     * Gives every fragment transition in this activity a horizontal slide.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun contentViewId() = R.layout.comment_activity

    override fun initView(savedInstanceState: Bundle?) {
        // The lookup keeps a restored LoginFragment from being stacked under a new root.
        val loginFragment = findFragment(LoginFragment::class.java)
        if (loginFragment == null) {
            loadRootFragment(R.id.mContainerView, LoginFragment())
        }
    }

    override fun initData() {

    }

    @SuppressLint("CheckResult")
    override fun bindEvent() {
        // With RxPermissions, request emits one boolean that is true only if every listed
        // permission is granted. The returned subscription is not kept, which is why CheckResult
        // is suppressed.
        rxPermissions.request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)
                .subscribe {
                    if (!it) toast("部分权限未许可无法使用！")
                }
    }
}

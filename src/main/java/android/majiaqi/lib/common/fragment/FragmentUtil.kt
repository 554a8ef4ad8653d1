package android.majiaqi.lib.common.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentUtil {
    /**
     * 替换fragment
     * @param c Class<out Fragment>
     * @param manager FragmentManager
     * @param contentId Int
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun replace(c: Class<out Fragment>, manager: FragmentManager, contentId: Int) {
        val transaction = manager.beginTransaction()
        transaction.replace(contentId, c.newInstance(), c.simpleName)
        transaction.commit()
    }

    /**
     * 替换fragment
     * @param c Class<out Fragment>
     * @param manager FragmentManager
     * @param contentId Int
     * @param bundle Bundle
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun replace(c: Class<out Fragment>, manager: FragmentManager, contentId: Int, bundle: Bundle) {
        val transaction = manager.beginTransaction()
        val fragment = c.newInstance()
        fragment.arguments = bundle
        transaction.replace(contentId, fragment, c.simpleName)
        transaction.commit()
    }

    /**
     * 移除fragment
     * @param c Class<out Fragment>
     * @param manager FragmentManager
     */
    fun remove(c: Class<out Fragment>, manager: FragmentManager) {
        val fragment = manager.findFragmentByTag(c.simpleName)
        if (fragment != null) {
            manager.beginTransaction().remove(fragment).commit()
        }
    }

    /**
     * 添加fragment
     * @param c Class<out Fragment>
     * @param manager FragmentManager
     * @param contentId Int
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun add(c: Class<out Fragment>, manager: FragmentManager, contentId: Int) {
        var fragment = manager.findFragmentByTag(c.name)
        if (fragment == null) {
            fragment = c.newInstance()
        }
        fragment?.takeIf { !it.isAdded }?.let {
            val transaction = manager.beginTransaction()
            transaction.add(contentId, it, c.name).commit()
        }
    }

    /**
     * 显示隐藏切换fragment
     * @param c Class<out Fragment>
     * @param manager FragmentManager
     * @param contentId Int
     */
    fun toggleFragment(c: Class<out Fragment>, manager: FragmentManager, contentId: Int) {
        var fragment: Fragment? = manager.findFragmentByTag(c.name)
        val transaction = manager.beginTransaction()
        if (fragment == null) {
            try {
                fragment = c.newInstance() ?: throw NullPointerException()
                transaction.add(contentId, fragment, c.name)
            } catch (e: Exception) {
            }
        }
        fragment?.let {
            for (f in manager.fragments) {
                if (f !== it) {
                    transaction.hide(f)
                }
            }
            transaction.show(it)
        transaction.commitAllowingStateLoss()
        }

    }
}

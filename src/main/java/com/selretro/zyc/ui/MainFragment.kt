/*
 * Hosts the app's five main tabs in one container and switches between them from a bottom
 * navigation bar. initView builds or recovers the five child fragments and fills the bar with
 * matching entries. It then wires tab selection to show one fragment while hiding the previous
 * one. The fragment list and the entry list share indices, so both must keep the same order.
 * currPage records the visible index and is the only state the selection listener reads and
 * updates.
 */
package com.selretro.zyc.ui

import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.log.XLog
import android.os.Bundle

import com.selretro.zyc.R
import com.selretro.zyc.ui.home.HomeFragment
import com.selretro.zyc.ui.my.MyFragment
import com.selretro.zyc.ui.shop.CartFragment
import com.selretro.zyc.ui.shop.ShopMainFragment
import com.selretro.zyc.ui.video.VideoMainFragment

import me.sugarkawhi.bottomnavigationbar.BottomNavigationBar
import me.sugarkawhi.bottomnavigationbar.BottomNavigationEntity
import me.yokeyword.fragmentation.ISupportFragment

class MainFragment : CommonFragment() {
    override fun contentViewId(): Int {
        return R.layout.main_fragment
    }

    /**
     * Index of the fragment now shown; it starts at 0 because the roots are loaded with index 0
     * visible.
     */
    private var currPage = 0

    override fun initView(savedInstanceState: Bundle?) {
        val fragments = arrayListOf<CommonFragment>(
            HomeFragment(),
            VideoMainFragment(),
            ShopMainFragment(),
            CartFragment.newInstance("home"),
            MyFragment()
        )
        // When no HomeFragment child is present, all five fragments are added as roots under
        // mainContent, with the first shown and the rest hidden.
        if (findChildFragment(HomeFragment::class.java) == null) {
            loadMultipleRootFragment(
                R.id.mainContent,
                0,
                fragments[0],
                fragments[1],
                fragments[2],
                fragments[3],
                fragments[4]
            )
        } else {
            // 使用已恢复的子Fragment实例,找不到时新建
            try {
                fragments[0] = findChildFragment(HomeFragment::class.java) ?: HomeFragment()
                fragments[1] = findChildFragment(VideoMainFragment::class.java) ?: VideoMainFragment()
                fragments[2] = findChildFragment(ShopMainFragment::class.java) ?: ShopMainFragment()
                fragments[3] = findChildFragment(CartFragment::class.java) ?: CartFragment.newInstance("home")
                fragments[4] = findChildFragment(MyFragment::class.java) ?: MyFragment()
            } catch (e: Exception) {
                // If a lookup throws, the entries already replaced keep the recovered instances
                // and the rest keep the fresh ones built above.
                e.printStackTrace()
            }

        }
        val list = mutableListOf(
            BottomNavigationEntity("首页", R.drawable.home_call_btn, R.drawable.home_call_btn),
            BottomNavigationEntity("直播", R.drawable.home_call_btn, R.drawable.home_call_btn),
            BottomNavigationEntity("商家", R.drawable.home_call_btn, R.drawable.home_call_btn),
            BottomNavigationEntity("购物车", R.drawable.home_call_btn, R.drawable.home_call_btn),
            BottomNavigationEntity("我的", R.drawable.home_call_btn, R.drawable.home_call_btn)
        )
        requireView().findViewById<BottomNavigationBar>(R.id.bottomNavigationBar).setEntities(list)
        requireView().findViewById<BottomNavigationBar>(R.id.bottomNavigationBar).setBnbItemSelectListener { position ->
            if (currPage != position) {
                // Example: going from tab 0 to tab 3 shows the cart fragment, hides home, then
                // sets currPage to 3; reselecting the current tab does nothing.
                showHideFragment(fragments[position], fragments[currPage])
                currPage = position
            }
        }
        requireView().findViewById<BottomNavigationBar>(R.id.bottomNavigationBar).setBnbItemDoubleClickListener { position ->
            XLog.e("双击$position")
        }
    }

    override fun initData() {
        requireView().findViewById<BottomNavigationBar>(R.id.bottomNavigationBar).setCurrentPosition(0)
    }

    /**
     * Lets other code switch tabs; requireView throws if this is called before the view exists or
     * after it is destroyed.
     */
    fun setCurrentPosition(position:Int) {
        requireView().findViewById<BottomNavigationBar>(R.id.bottomNavigationBar).setCurrentPosition(position)
    }

    override fun bindEvent() {

    }
}

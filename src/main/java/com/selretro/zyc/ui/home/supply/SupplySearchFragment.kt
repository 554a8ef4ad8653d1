/*
 * Searches products by a keyword typed into the search box and lists the matches in a single
 * column with dividers. Releasing Enter hides the keyboard and runs query. query sends one
 * queryProducts request for the first ten results in the category passed to newInstance. An empty
 * keyword clears the list without a request. Tapping a result opens ProductDetailActivity with the
 * product's title and id as extras.
 */
package com.selretro.zyc.ui.home.supply

import android.majiaqi.lib.common.base.MSupportFragment
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.majiaqi.lib.ui.recycle.divider.XDividerItemDecoration
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.bean.Product
import com.selretro.zyc.ui.shop.product.ProductDetailActivity

class SupplySearchFragment : CommonFragment() {

    private lateinit var mHomeSupplyAdapter: HomeSupplyAdapter
    /**
     * The category id from the fragment arguments, sent as typeId in every search.
     */
    private var type = ""

    companion object {
        fun newInstance(type: String): SupplySearchFragment {
            val f = SupplySearchFragment()
            val args = Bundle()
            args.putString("type", type)
            f.arguments = args
            return f
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<EditText>(R.id.btnSearch).hint = "搜索您想要的供应信息"
        requireView().findViewById<EditText>(R.id.btnSearch).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(p0: View?, keyCode: Int, event: KeyEvent): Boolean {
                // search when the enter key is released
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Acting only on key-up means one Enter press starts one search, not one on
                    // key-down and another on key-up.
                    if (event.action == KeyEvent.ACTION_UP) {
                        query()
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it as usual.
                return false
            }
        })

        mHomeSupplyAdapter = HomeSupplyAdapter()

        requireView().findViewById<RecyclerView>(R.id.dataView).adapter = mHomeSupplyAdapter
        requireView().findViewById<RecyclerView>(R.id.dataView).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.dataView)
            .addItemDecoration(
                XDividerItemDecoration(
                    this.requireContext(),
                    1,
                    R.drawable.line_0_5
                )
            )

        mHomeSupplyAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

                startActivity(
                    Intent(context, ProductDetailActivity::class.java)
                        .putExtra("title", (adapter.getItem(position) as Product).title ?: "")
                        .putExtra("id", (adapter.getItem(position) as Product).id)
                )
            }

        })
    }

    override fun contentViewId(): Int = R.layout.supply_search_fragment

    override fun initData() {
        // A missing argument becomes an empty string, so typeId is never null.
        type = arguments?.getString("type") ?: ""
    }

    override fun bindEvent() {

    }

    private fun query() {
        // The keyboard is hidden before the text is read, so the results are not covered.
        Kits.XKeyboard.hideKeyboard(requireView().findViewById<EditText>(R.id.btnSearch))
        val keyword = requireView().findViewById<EditText>(R.id.btnSearch).text.toString()
        if (keyword.isEmpty()) {
            // An empty keyword clears the previous results and sends no request.
            mHomeSupplyAdapter.refresh(ArrayList())
            return
        }
        val map = Config.Http.buildParams()
        map.put("typeId", type)
        // Only the first ten matches are requested; this screen has no paging or load-more.
        map.put("index", 1)
        map.put("size", 10)
        map.put("merchantId", "")
        map.put("searchValue", keyword)
        Config.Http.dataApi
            .queryProducts(map)
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseListResult<Product>>() {
                override fun onSuccess(data: BaseListResult<Product>) {
                    // setList replaces the whole list, so an empty result also clears the earlier
                    // matches before the toast shows.
                    mHomeSupplyAdapter.setList(data.data)
                    if (data.data.isEmpty()) {
                        toast("未查询到相关信息")
                    }
                }
            })
    }
}

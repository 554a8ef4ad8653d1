/*
 * Shows the user's addresses in a pull-to-refresh list and opens AddressEditorFragment to add or
 * edit one. When created with clickable true, tapping a row returns that Address to the caller and
 * closes the screen. initData shows the spinner and calls queryData, which loads the whole list
 * through the network API tied to the fragment lifecycle. Editor results trigger a fresh query
 * rather than local row updates.
 */
package com.selretro.zyc.ui.my.address

import android.app.Activity
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.ui.recycle.divider.XDividerItemDecoration
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult

import kotlinx.android.synthetic.main.address_fragment.*

class AddressFragment : CommonFragment() {


    // Read from arguments in initView; stays false unless newInstance passed true, so row taps
    // then do nothing.
    private var clickable = false;


    // Assigned in initView; queryData's success callback reads it, so a query must not start
    // before initView has run.
    private lateinit var adapter: AddressAdapter;

    companion object {
        fun newInstance(clickable: Boolean): AddressFragment {
            val fragment = AddressFragment();
            val bundle = Bundle().apply {
                // This key must match the one read in initView.
                putBoolean("clickable", clickable);
            }
            fragment.arguments = bundle;
            return fragment;
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        btnBack.setOnClickListener {
            pop();
        }
        tvTitle.text = "地址管理";

        arguments?.let {
            clickable = it.getBoolean("clickable");
        }

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.themeColor));
        refreshLayout.setOnRefreshListener {
            queryData();
        }

        dataView.run {
            layoutManager = LinearLayoutManager(requireContext());
            itemAnimator?.run {
                changeDuration = 0;
            }
        }

        dataView.addItemDecoration(XDividerItemDecoration(requireContext(), RecyclerView.VERTICAL, R.drawable.line_0_5, true));
        adapter = AddressAdapter();
        // Load-more is switched off because each query returns the full list and refresh replaces
        // the adapter contents.
        adapter.loadMoreModule.run {
            isEnableLoadMoreIfNotFullPage = true;
            isEnableLoadMore = false;
            isAutoLoadMore = false;
        }
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val address = adapter.getItem(position) as Address;
            // Only the btnFix child is handled; it uses request code 1, the same as adding, so
            // onFragmentResult treats both alike.
            if (view.id == R.id.btnFix) {
                //修改地址
                startForResult(AddressEditorFragment.newInstance(address), 1);
            }
        }

        dataView.adapter = adapter;
        adapter.setOnItemClickListener { adapter, view, position ->
            if (clickable) {
                val address = adapter.getItem(position) as Address;
                setFragmentResult(Activity.RESULT_OK, Bundle().apply {
                    putParcelable("address", address);
                });
                pop();
            }
        };
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data);
        // A result with a null Bundle is ignored even when it is RESULT_OK, so the editor must
        // return data for the list to reload.
        data?.let {
            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                //修改了地址信息，这里无需自行更新，刷新数据
                queryData();
            }
        }
    }


    private fun queryData() {
        Config.Http.dataApi.getUserAddressList(Config.Http.buildParams())
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseListResult<Address>>() {

                    override fun onSuccess(data: BaseListResult<Address>) {
                        adapter.refresh(data.data);
                        // The spinner is cleared on both success and failure, so a failed request
                        // never leaves it running.
                        refreshLayout.isRefreshing = false;
                    }

                    override fun onFail(error: NetError) {
                        super.onFail(error);
                        refreshLayout.isRefreshing = false;
                    }

                });
    }


    // Adding opens the editor with an empty Address under request code 1, so saving reloads the
    // list like an edit does.
    override fun bindEvent() {
        btnAdd.setOnClickListener {
            //新增地址
            startForResult(AddressEditorFragment.newInstance(Address()), 1);
        }
    }

    override fun initData() {
        refreshLayout.isRefreshing = true;
        queryData();
    }

    override fun contentViewId(): Int {
        return R.layout.address_fragment
    }

}

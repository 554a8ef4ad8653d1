/*
 * Lets the user reorder, add, remove and clear a list of product specs, then hand the edited list
 * back to the fragment that opened it. newInstance packs the starting list and a shipping fee into
 * the arguments. initView builds the adapter, which is lateinit, so it must run before initData
 * fills it from those arguments. bindEvent wires the clear, add and upload buttons. Upload returns
 * the list with RESULT_OK and pops this fragment.
 */
package com.selretro.zyc.ui.my.publish.supply

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Color
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnItemDragListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selretro.zyc.R
import com.selretro.zyc.result.bean.ProductSpec

class SupplySpecEditorFragment : CommonFragment() {

	// Fades the dragged item's background in and out
	private var listener: OnItemDragListener = object : OnItemDragListener {
		override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
			val holder = viewHolder as BaseViewHolder
			val startColor = Color.WHITE
			val endColor =
				Color.rgb(0xF5, 0xF5, 0xF5)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				val v: ValueAnimator =
					ValueAnimator.ofArgb(startColor, endColor)  //这个是安卓5.0 的新功能，如果是5.0以下是没有次功能的
				v.addUpdateListener { animation ->
					holder.itemView.setBackgroundColor(animation.animatedValue as Int)
				}
				v.duration = 300
				v.start()
			}

		}

		override fun onItemDragMoving(
			source: RecyclerView.ViewHolder,
			from: Int,
			target: RecyclerView.ViewHolder,
			to: Int
		) {

		}

		override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
			val holder = viewHolder as BaseViewHolder
			val startColor = Color.WHITE
			val endColor =
				Color.rgb(0xF5, 0xF5, 0xF5)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				val v: ValueAnimator =
					ValueAnimator.ofArgb(endColor, startColor)
				v.addUpdateListener { animation ->
					holder.itemView.setBackgroundColor(animation.animatedValue as Int)
				}
				v.duration = 300
				v.start()
			}
		}
	}
	private lateinit var mAdapter: SpecEditorAdapter
	/**
	 * Set in initData and only read when opening the add panel, so the panel starts from the
	 * passed fee.
	 */
	private lateinit var shippingFee: String

	companion object {
		fun newInstance(arrayList: ArrayList<ProductSpec>, shippingFee: String): SupplySpecEditorFragment =
			SupplySpecEditorFragment().apply {
				arguments = Bundle().apply {
					putParcelableArrayList("data", arrayList)
					putString("shippingFee", shippingFee)
				}
			}
	}

	override fun initData() {
		// A missing argument or list gives an empty editor instead of a crash.
		val arrayList: ArrayList<ProductSpec> = arguments?.getParcelableArrayList("data") ?: arrayListOf()
		// Falls back to "0.0" when no fee was passed.
		shippingFee = arguments?.getString("shippingFee") ?: "0.0"
		mAdapter.setList(arrayList)
	}

	override fun initView(savedInstanceState: Bundle?) {
		requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener {
			pop()
		}
		requireView().findViewById<TextView>(R.id.tvTitle).text = "规格编辑"
		requireView().findViewById<TextView>(R.id.tvRight).text = "清空"
		requireView().findViewById<TextView>(R.id.tvRight).visibility = View.VISIBLE
		mAdapter = SpecEditorAdapter()
		mAdapter.draggableModule.setOnItemDragListener(listener)
		mAdapter.draggableModule.isDragEnabled = true
		// Any child click the adapter registers deletes the whole row at that position.
		mAdapter.setOnItemChildClickListener { adapter, _, position ->
			mAdapter.removeAt(position)
		}
		requireView().findViewById<RecyclerView>(R.id.dataView).adapter = mAdapter
	}

	override fun bindEvent() {
		requireView().findViewById<TextView>(R.id.tvRight).setOnClickListener {
			// When the list is already empty, no dialog is shown.
			if (mAdapter.data.isEmpty()) return@setOnClickListener
			AlertDialog.Builder(requireContext())
				.setMessage("是否清空全部设置")
				.setPositiveButton("确定") { _, _ ->
					mAdapter.setList(arrayListOf())
				}
				.setNegativeButton("取消") { _, _ ->

				}.create().show()
		}
		requireView().findViewById<Button>(R.id.btnAdd).setOnClickListener {
			SpecEditorPanel(requireContext(), object : ISimpleCallback<ProductSpec> {
				override fun result(data: ProductSpec) {
					// New specs are appended at the end; the user can drag them into place
					// afterwards.
					mAdapter.addData(data)
				}
			}).show(shippingFee)
		}
		requireView().findViewById<Button>(R.id.btnUpload).setOnClickListener {
			val list = arrayListOf<ProductSpec>()
			// Drops rows whose standardValue1 is null or empty. For example, three specs with one
			// blank value return two.
			list.addAll(mAdapter.data.filter {
				!TextUtils.isEmpty(it.standardValue1)
			})
			setFragmentResult(Activity.RESULT_OK, Bundle().apply {
				// Uses the same "data" key as newInstance, so the caller can read the result back
				// the way it packed it.
				putParcelableArrayList("data", list)
			})
			pop()
		}
	}


	override fun contentViewId(): Int = R.layout.supply_spec_editor_fragment
}

/*
 * Shows one system message passed in its arguments. newInstance stores the message as a parcelable
 * under "msg", and initView reads it back to fill the name, body, time, circular icon and a
 * vertical list of the message's images. When no message is in the arguments, the header and back
 * button are still set up but the details stay empty.
 */
package com.selretro.zyc.ui.my.msg

import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selretro.zyc.R
import com.selretro.zyc.result.bean.ZMessage

class MessageDetailFragment : CommonFragment() {
    override fun contentViewId(): Int = R.layout.message_detail_fragment

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        view!!.findViewById<ImageView>(R.id.btnBack).setOnClickListener { pop() }
        view!!.findViewById<TextView>(R.id.tvTitle).text = "系统消息"

        arguments?.getParcelable<ZMessage>("msg")?.let {
            view!!.findViewById<TextView>(R.id.tvName).text = it.title ?: ""
            view!!.findViewById<TextView>(R.id.tvContent).text = it.content ?: ""
            view!!.findViewById<TextView>(R.id.createTime).text = it.createTime ?: ""
            ILFactory.getLoader().loadCircle(it.createIcon ?: "", view!!.findViewById<ImageView>(R.id.ivImage),
                ILoader.Options(R.drawable.my_head_img, R.drawable.my_head_img))

            view!!.findViewById<RecyclerView>(R.id.dataView).let { recyclerView ->
                recyclerView.layoutManager = LinearLayoutManager(context)
                val adapter = FullImageAdapter()
                recyclerView.adapter = adapter
                // imgs is a comma-separated url string with empty pieces dropped, so "a,,b" gives
                // two images, while a null or empty imgs splits to a single empty piece and leaves
                // the list empty.
                adapter.refresh((it.imgs ?: "").split(",").filter { url -> !TextUtils.isEmpty(url) }.toMutableList())
            }
        }
    }

    override fun bindEvent() {
    }

    companion object {
        fun newInstance(msg: ZMessage): MessageDetailFragment {
            return MessageDetailFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("msg", msg)
                }
            }
        }
    }
}

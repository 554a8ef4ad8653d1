/*
 * Shows chat-room members as round avatar images. refresh turns a map of key/value pairs into
 * ChatRoomMember items and hands them to the base adapter's own refresh.
 */
package com.selretro.zyc.ui.live.view

import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.ViewGroup
import android.widget.ImageView

import androidx.collection.ArrayMap

import com.selretro.zyc.R
import com.selretro.zyc.ui.live.base.ChatRoomMember

class LookMeHeadAdapter : XBaseAdapter<ChatRoomMember>() {
    private val option: ILoader.Options = ILoader.Options(R.drawable.my_head_img, R.drawable.my_head_img)
    override fun getViewHolder(parent: ViewGroup, viewType: Int): XViewHolder {
        return XViewHolder(buildHolderView(parent, R.layout.lock_me_adapter_head_view))
    }

    override fun onBindMyViewHolder(holder: XViewHolder, item: ChatRoomMember, position: Int) {
        // Each row loads item.userIcon into a circular ImageView, using the shared option built
        // with the my_head_img drawable.
        ILFactory.getLoader()
            .loadCircle(item.userIcon, holder.getView<ImageView>(R.id.imageView), option)
    }

    /**
     * Entries are converted in the map's iteration order. Each key and value are passed in that
     * order to the ChatRoomMember constructor.
     */
    fun refresh(member: ArrayMap<String,String>) {
        val list = ArrayList<ChatRoomMember>()
        for(mutableEntry in member){
            list.add(ChatRoomMember(mutableEntry.key,mutableEntry.value))
        }
        // The list is capped at the first ten. For example, 15 entries show 10, and 7 entries show
        // all 7. subList is a view backed by list, not a copy.
        refresh(if(list.size >= 10 ){list.subList(0,10)}else{list})
    }
}

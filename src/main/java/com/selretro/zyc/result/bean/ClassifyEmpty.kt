/*
 * Category entry usable both as a picker label and as a tab. The tab title and itemName both
 * return classifyName, and itemId returns id. Every icon and resource id is zero.
 */
package com.selretro.zyc.result.bean

import android.majiaqi.lib.ui.picker.LabelData

import com.flyco.tablayout.listener.CustomTabEntity

class ClassifyEmpty : LabelData, CustomTabEntity {
    var id = ""//(string, optional): 分类ID ,
    var classifyName = ""//(string, optional): 分类名称


    /**
     * Leaves id at its default, so itemId returns an empty string.
     */
    constructor(classifyName: String) {
        this.classifyName = classifyName
    }

    constructor(id: String, classifyName: String) {
        this.id = id
        this.classifyName = classifyName
    }

    override fun getTabTitle(): String = classifyName
    override fun getTabSelectedIcon(): Int = 0
    override fun getTabUnselectedIcon(): Int = 0
    override val itemName: String
        get() = classifyName
    override val itemId: String
        get() = id
    override val resId: Int
        get() = 0
}

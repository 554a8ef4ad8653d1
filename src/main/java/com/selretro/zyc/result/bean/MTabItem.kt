/*
 * Adapts a tab title and its selected and unselected icon resources to the tab layout's
 * CustomTabEntity.
 */
package com.selretro.zyc.result.bean

import com.flyco.tablayout.listener.CustomTabEntity

class MTabItem(var tabName: String, var selectedIcon: Int, var unSelectedIcon: Int) :
    CustomTabEntity {

    /**
     * Text-only tab; both icon resources are set to 0.
     */
    constructor(tabName: String) : this(tabName, 0, 0)

    override fun getTabUnselectedIcon(): Int = unSelectedIcon

    override fun getTabSelectedIcon(): Int = selectedIcon

    override fun getTabTitle(): String = tabName
}

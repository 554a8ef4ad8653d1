/*
 * Plain holder pairing a tab name with an icon resource and a numeric id.
 */
package com.selretro.zyc.result.bean

class MenusTabItem(var tabName: String, var icon: Int, var id: Int) {
}

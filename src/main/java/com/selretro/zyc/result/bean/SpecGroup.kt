/*
 * Pairs a spec title with its list of option strings.
 */
package com.selretro.zyc.result.bean

class SpecGroup {
    var title: String = ""
    var value: List<String> = arrayListOf()
}

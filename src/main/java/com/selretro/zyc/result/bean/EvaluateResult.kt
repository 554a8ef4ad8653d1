/*
 * Extends BaseResult with a word count, wordNum, which defaults to zero.
 */
package com.selretro.zyc.result.bean

import com.selretro.zyc.result.BaseResult

class EvaluateResult : BaseResult() {
    var wordNum: Int = 0
}

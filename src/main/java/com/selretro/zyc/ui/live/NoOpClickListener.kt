/*
 * Click listener that ignores every click.
 */
package com.selretro.zyc.ui.live

import android.view.View

internal object NoOpClickListener : View.OnClickListener {

    override fun onClick(v: View) {

    }
}

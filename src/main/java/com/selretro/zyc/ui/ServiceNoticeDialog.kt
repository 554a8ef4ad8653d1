/*
 * Shows the service-agreement dialog and reports each button press to simpleCallback as the
 * pressed view's id, leaving the caller to decide what each id means.
 */
package com.selretro.zyc.ui

import android.content.Context
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.view.View
import android.widget.TextView

import com.selretro.zyc.R
import com.selretro.zyc.base.BaseDialog

class ServiceNoticeDialog(context: Context, var simpleCallback: ISimpleCallback<Int>) :
    BaseDialog(context) {

    override fun reader(context: Context, view: View) {
        findViewById<TextView>(R.id.btnService).setOnClickListener {
            simpleCallback.result(it.id)
        }
        findViewById<TextView>(R.id.btnPrivacy).setOnClickListener {
            simpleCallback.result(it.id)
        }
        // Cancel and OK close the dialog after reporting, while the service and privacy buttons
        // leave it open.
        findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            simpleCallback.result(it.id)
            dismiss()
        }
        findViewById<TextView>(R.id.btnOk).setOnClickListener {
            simpleCallback.result(it.id)
            dismiss()
        }
    }

    override fun getView(): Int {
        return R.layout.dialog_service_agreement
    }
}

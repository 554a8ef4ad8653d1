/*
 * Shows a non-cancelable update prompt for an ApkVersion and reports the user's choice through
 * DialogEvent. showView stores the version, listener and activity, fills the texts and shows the
 * dialog. The button handlers wired in reader read those stored values when clicked. Confirming
 * first asks for external storage permissions and only then hands the version to onStartDownload.
 */
package com.selretro.zyc.version

import android.Manifest
import android.content.Context
import android.view.View
import android.widget.TextView

import com.selretro.zyc.R
import com.selretro.zyc.base.BaseDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import io.reactivex.functions.Consumer

class ApkVersionDialog(context: Context) : BaseDialog(context) {
    private var mVersion: TextView? = null
    private var mDescription: TextView? = null
    private var btnCancel: TextView? = null
    private var version: ApkVersion? = null
    private var listener: DialogEvent? = null
    /**
     * Late-initialized, so showView must assign it before the confirm button is tapped, because
     * the click builds RxPermissions from it.
     */
    private lateinit var activity: RxAppCompatActivity
    override fun reader(context:Context, view: View) {
        // Back presses and outside taps cannot close the dialog, so the buttons are the only
        // exits.
        setCancelable(false)
        mVersion = view.findViewById(R.id.version)
        mDescription = view.findViewById(R.id.description)
        btnCancel = view.findViewById(R.id.btnCancel)
        btnCancel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onCancel()
                dismiss()
            }
        })
        view.findViewById<TextView>(R.id.btnComplete)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val rxPermissions = RxPermissions(activity)
                rxPermissions
                        .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(object : Consumer<Boolean> {
                            override fun accept(t: Boolean?) {
                                // RxPermissions emits true only when every requested permission is
                                // granted. On refusal the dialog stays open so the user can try
                                // again.
                                if (t!!) {
                                    version?.let {
                                        listener?.onStartDownload(it)
                                    }
                                    dismiss()
                                }
                            }
                        })
            }
        })
    }

    fun showView(version: ApkVersion, listener: DialogEvent?, activity: RxAppCompatActivity) {
        // Calls made while the dialog is visible are ignored, so the first version and listener
        // stay in place.
        if (!isShowing) {
            this.version = version
            this.listener = listener
            // Joins the name and code with a dot. For example, version "1.2" with code 17 shows
            // 版本：1.2.17.
            mVersion?.text = String.format("版本：%s.%s", version.version, version.code)
            mDescription?.text = version.versionMessage
            // A forced update hides cancel, so confirming is the only way out.
            if (version.isForce) {
                btnCancel?.visibility = View.GONE
            } else {
                btnCancel?.visibility = View.VISIBLE
            }
            this.activity = activity
            show()
        }
    }

    override fun getView(): Int {
        return R.layout.api_version_view
    }

    interface DialogEvent {
        fun onStartDownload(version: ApkVersion)
        fun onCancel()
    }
}

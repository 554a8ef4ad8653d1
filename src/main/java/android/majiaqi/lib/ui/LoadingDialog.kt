/*
 * Shows a modal wait dialog built from a layout and styled theme. Its title TextView is found once
 * during construction, and both setTitle overloads then write to it.
 */
package android.majiaqi.lib.ui

import android.app.Dialog
import android.content.Context
import android.majiaqi.lib.R
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes

class LoadingDialog(context: Context) :
    Dialog(context, R.style.Common_Widget_APP_WaitDialog) {

    /**
     * Assigned by initDialog from the init block, so both setTitle overloads can use it once
     * construction finishes.
     */
    private lateinit var title: TextView

    init {
        initDialog()
    }

    private fun initDialog() {
        val view = LayoutInflater.from(context).inflate(R.layout.common_wait_dialog, null)
        title = view.findViewById(R.id.title)
        setContentView(view);
    }

    override fun setTitle(message: CharSequence?) {
        // Null or empty text sets the view to GONE so it takes no space, and any other text makes
        // it visible.
        this.title.visibility = if (!TextUtils.isEmpty(message)) View.VISIBLE else View.GONE
        this.title.text = message
    }

    override fun setTitle(@StringRes titleResId: Int) {
        this.title.visibility = View.VISIBLE
        this.title.setText(titleResId)
    }

}

/*
 * A bottom sheet listing LabelData items by name, with an optional title and a cancel row.
 * Tapping an item hands it to the listener and closes the sheet. The setters chain before show().
 * animateView is a view the sheet may animate alongside; no animation is played.
 */
package android.majiaqi.lib.ui.picker

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

class ActionSheetDialog(context: Context, private val data: List<LabelData>, @Suppress("UNUSED_PARAMETER") animateView: View?) :
    Dialog(context) {
    private var titleShow = true
    private var title = ""
    private var cancelColor = Color.BLACK
    private var itemColor = Color.BLACK
    private var listener: OnItemClickListener<LabelData>? = null

    fun isTitleShow(show: Boolean) = apply { titleShow = show }

    fun title(title: String) = apply { this.title = title }

    fun cancelText(color: Int) = apply { cancelColor = color }

    fun itemTextColor(color: Int) = apply { itemColor = color }

    fun setOnOperationItemClickL(listener: OnItemClickListener<LabelData>) = apply { this.listener = listener }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val sheet = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        if (titleShow) sheet.addView(row(title, Color.GRAY))
        data.forEach { item ->
            sheet.addView(row(item.itemName, itemColor).apply {
                setOnClickListener {
                    listener?.onItemResult(item)
                    dismiss()
                }
            })
        }
        sheet.addView(row("取消", cancelColor).apply { setOnClickListener { dismiss() } })
        setContentView(sheet)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun row(text: String, color: Int) = TextView(context).apply {
        this.text = text
        setTextColor(color)
        textSize = 16f
        gravity = Gravity.CENTER
        setPadding(0, 36, 0, 36)
    }
}

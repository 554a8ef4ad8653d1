/*
 * Shows a bottom ActionSheetDialog that lists LabelData items. The title is shown only when it is
 * non-empty, and the cancel text and item text get the same color. One overload hands the chosen
 * item to a caller's listener. The TextView overloads write the choice straight into the given
 * view, and the shortest form passes an empty title.
 */
package android.majiaqi.lib.ui.picker

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.widget.TextView

class ActionSheetTools {

    /**
     * 弹出单一标题的提示框
     *
     * @param context
     * @param title
     * @param data
     * @param clickListener
     */
    fun showBottomSelectView(context: Context, title: String, data: List<LabelData>,
                             clickListener: OnItemClickListener<LabelData>) {
        ActionSheetDialog(context, data, null).isTitleShow(!TextUtils.isEmpty(title))
                .title(title).cancelText(Color.parseColor("#333333"))
                .itemTextColor(Color.parseColor("#333333"))
                .setOnOperationItemClickL(clickListener).show()
    }

    /**
     * 弹出单一标题的提示框
     *
     * @param context
     * @param data
     * @param textView
     */
    fun showBottomSelectView(context: Context, data: List<LabelData>, textView: TextView) {
        // The empty title makes isTitleShow false in the overload below, so the sheet shows items
        // without a heading.
        showBottomSelectView(context, "", data, textView)
    }

    /**
     * 弹出单一标题的提示框
     *
     * @param context
     * @param title
     * @param data
     * @param textView
     */
    fun showBottomSelectView(context: Context, title: String, data: List<LabelData>, textView: TextView) {
        ActionSheetDialog(context, data, null).isTitleShow(!TextUtils.isEmpty(title))
                .title(title).cancelText(Color.parseColor("#333333"))
                .itemTextColor(Color.parseColor("#333333"))
                .setOnOperationItemClickL(object : OnItemClickListener<LabelData> {
                    override fun onItemResult(data: LabelData) {
                        textView.tag = data.itemId;// tag 保存选中项的 id
                        // The view shows only the name, but the tag keeps the id, so the chosen id
                        // can be read back from the same TextView.
                        textView.text = data.itemName;
                    }
                }).show()
    }

}

package android.majiaqi.lib.ui.picker

/**
 * 用于标识 ActionSheetDialog.kt 底部弹窗的数据结构实体
 */
interface SheetModel {
    /**
     * 标识id
     */
    val itemId: String
    /**
     * 名称
     */
    val itemName: String
    /**
     * 资源文件
     */
    val resId: Int
}

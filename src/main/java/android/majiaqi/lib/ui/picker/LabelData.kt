/*
 * Abstract SheetModel type accepted by ActionSheetTools; subclasses supply itemId, itemName and
 * resId.
 */
package android.majiaqi.lib.ui.picker

abstract class LabelData : SheetModel

/*
 * Adds nothing to XViewHolder, so it inherits all its setters and click wiring.
 */
package android.majiaqi.lib.ui.recycle.holder

import android.view.View

class HeadOrFootHolder(mConvertView: View) : XViewHolder(mConvertView)

// Stand-in for MZBanner's (com.zhouwei.mzbanner) page holder: makes a page's view and binds a page's data.
package com.zhouwei.mzbanner.holder;

import android.content.Context;
import android.view.View;

public interface MZViewHolder<T> {
    View createView(Context context);

    void onBind(Context context, int position, T data);
}

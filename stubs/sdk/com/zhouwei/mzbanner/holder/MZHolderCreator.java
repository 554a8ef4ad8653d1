// Stand-in for MZBanner's (com.zhouwei.mzbanner) holder factory: one new holder per page view.
package com.zhouwei.mzbanner.holder;

public interface MZHolderCreator<VH extends MZViewHolder> {
    VH createViewHolder();
}

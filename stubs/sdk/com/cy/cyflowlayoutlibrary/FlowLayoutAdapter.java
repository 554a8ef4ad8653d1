// Stand-in for CyFlowLayout's (com.cy.cyflowlayoutlibrary) FlowLayoutAdapter: makes one item view per list
// entry from getItemLayoutID, lets bindDataToView fill it, reports taps to onItemClick, and rebuilds the
// FlowLayout's children on notifyDataSetChanged().
package com.cy.cyflowlayoutlibrary;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public abstract class FlowLayoutAdapter<T> {
    private final List<T> list;
    private FlowLayout flowLayout;

    public FlowLayoutAdapter(List<T> list) {
        this.list = list;
    }

    public abstract int getItemLayoutID(int position, T bean);

    public abstract void bindDataToView(ViewHolder holder, int position, T bean);

    public abstract void onItemClick(int position, T bean);

    public void notifyDataSetChanged() {
        if (flowLayout == null) return;
        flowLayout.removeAllViews();
        if (list == null) return;
        LayoutInflater inflater = LayoutInflater.from(flowLayout.getContext());
        for (int i = 0; i < list.size(); i++) {
            final int position = i;
            final T bean = list.get(i);
            View itemView = inflater.inflate(getItemLayoutID(position, bean), flowLayout, false);
            bindDataToView(new ViewHolder(itemView), position, bean);
            itemView.setOnClickListener(v -> onItemClick(position, bean));
            flowLayout.addView(itemView);
        }
    }

    void attach(FlowLayout flowLayout) {
        this.flowLayout = flowLayout;
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        private final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public ViewHolder setText(int id, CharSequence text) {
            ((TextView) itemView.findViewById(id)).setText(text);
            return this;
        }

        public ViewHolder setTextColor(int id, int color) {
            ((TextView) itemView.findViewById(id)).setTextColor(color);
            return this;
        }

        public ViewHolder setBackgroundResource(int id, int resId) {
            itemView.findViewById(id).setBackgroundResource(resId);
            return this;
        }
    }
}

// Stand-in for BottomNavigationBar (me.sugarkawhi.bottomnavigationbar): a row of tabs (icon over text), one
// per BottomNavigationEntity; the selected tab shows its selected icon and the accent colour. A tap selects
// a tab and tells BnbItemSelectListener (so does setCurrentPosition); a second tap on the same tab within
// DOUBLE_TAP_MS tells BnbItemDoubleClickListener instead.
package me.sugarkawhi.bottomnavigationbar;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationBar extends LinearLayout {
    public interface BnbItemSelectListener {
        void onBnbItemSelect(int position);
    }

    public interface BnbItemDoubleClickListener {
        void onBnbItemDoubleClick(int position);
    }

    private static final long DOUBLE_TAP_MS = 300;
    private static final int SELECTED_COLOR = 0xFFE5412D;
    private static final int UNSELECTED_COLOR = 0xFF666666;

    private final List<BottomNavigationEntity> entities = new ArrayList<>();
    private BnbItemSelectListener selectListener;
    private BnbItemDoubleClickListener doubleClickListener;
    private int currentPosition = -1;
    private int lastTapPosition = -1;
    private long lastTapTime;

    public BottomNavigationBar(Context context) {
        this(context, null);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setEntities(List<BottomNavigationEntity> entities) {
        this.entities.clear();
        this.entities.addAll(entities);
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < this.entities.size(); i++) {
            final int position = i;
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER);
            int pad = (int) (4 * density);
            item.setPadding(0, pad, 0, pad);
            ImageView icon = new ImageView(getContext());
            item.addView(icon, new LayoutParams((int) (24 * density), (int) (24 * density)));
            TextView text = new TextView(getContext());
            text.setText(this.entities.get(i).getText());
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            item.addView(text);
            item.setOnClickListener(v -> onTap(position));
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        showSelection();
    }

    public void setBnbItemSelectListener(BnbItemSelectListener listener) {
        selectListener = listener;
    }

    public void setBnbItemDoubleClickListener(BnbItemDoubleClickListener listener) {
        doubleClickListener = listener;
    }

    public void setCurrentPosition(int position) {
        if (position < 0 || position >= entities.size()) return;
        currentPosition = position;
        showSelection();
        if (selectListener != null) selectListener.onBnbItemSelect(position);
    }

    private void onTap(int position) {
        long now = SystemClock.uptimeMillis();
        boolean doubleTap = position == lastTapPosition && now - lastTapTime < DOUBLE_TAP_MS;
        lastTapPosition = doubleTap ? -1 : position;
        lastTapTime = now;
        if (doubleTap && doubleClickListener != null) doubleClickListener.onBnbItemDoubleClick(position);
        else setCurrentPosition(position);
    }

    private void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout item = (LinearLayout) getChildAt(i);
            BottomNavigationEntity entity = entities.get(i);
            boolean selected = i == currentPosition;
            ((ImageView) item.getChildAt(0)).setImageResource(selected ? entity.getSelectIconRes() : entity.getUnSelectIconRes());
            ((TextView) item.getChildAt(1)).setTextColor(selected ? SELECTED_COLOR : UNSELECTED_COLOR);
            item.setSelected(selected);
        }
    }
}

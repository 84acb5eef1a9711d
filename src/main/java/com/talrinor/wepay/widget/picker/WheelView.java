/*
 * Wheel made from a column of inflated item views. refresh rebuilds the column around currentItem
 * from the StringWheelAdapter, each item's click calls setCurrentItem, and that call notifies the
 * WheelPickerListener only when the index moves.
 */
package com.talrinor.wepay.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.talrinor.wepay.widget.picker.adapter.StringWheelAdapter;

/**
 * 滚轮选择：显示当前项及上下各visibleItems/2项，点击某项即选中；cyclic时首尾相接
 */
public class WheelView extends LinearLayout {
    private StringWheelAdapter adapter;
    private boolean cyclic;
    private int visibleItems = 3;
    private int currentItem;
    private WheelPickerListener listener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(StringWheelAdapter adapter) {
        this.adapter = adapter;
        // A new adapter always starts at index 0, whatever was selected before.
        currentItem = 0;
        refresh();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        refresh();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        refresh();
    }

    public void setWheelPickerListener(WheelPickerListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // With no adapter or no items, the call does nothing and no listener fires.
        if (count == 0)
            return;
        // Cyclic mode wraps: with 5 items, index -1 gives 4. Otherwise the index is clamped, so -1
        // gives 0 and 7 gives 4.
        index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
        boolean changed = index != currentItem;
        currentItem = index;
        refresh();
        if (changed && listener != null)
            listener.onCardTypeChanged(index);
    }

    private void refresh() {
        // Every refresh discards and re-inflates all item views.
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // visibleItems 3 gives offsets -1 to 1; an even count such as 4 gives -2 to 2, which is
        // five rows. Without cyclic, rows before the first item or past the last are skipped, so
        // item 0 shows only two rows.
        for (int offset = -visibleItems / 2; offset <= visibleItems / 2 && count > 0; offset++) {
            int index = currentItem + offset;
            if (cyclic)
                index = ((index % count) + count) % count;
            else if (index < 0 || index >= count)
                continue;
            View item = adapter.getItem(index, this);
            item.setSelected(offset == 0);
            // The wrapped index is captured, so clicking a row selects the item that row shows.
            final int target = index;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(target);
                }
            });
            addView(item);
        }
    }
}

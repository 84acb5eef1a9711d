/*
 * Holds a string array for WheelView and inflates one new item view per getItem call, putting the
 * string into the TextView found by itemTextId.
 */
package com.talrinor.wepay.widget.picker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字滚轮的数据，每项由itemLayout中的itemTextId显示
 */
public class StringWheelAdapter {
    private final Context context;
    private final String[] items;
    private int itemLayout;
    private int itemTextId;

    public StringWheelAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The layout and text id must be set before the adapter reaches WheelView.setViewAdapter,
     * which inflates items at once.
     */
    public void setItemLayout(int layoutId) {
        itemLayout = layoutId;
    }

    public void setItemTextId(int textId) {
        itemTextId = textId;
    }

    public int getItemsCount() {
        // A null array counts as empty, so WheelView shows no rows.
        return items == null ? 0 : items.length;
    }

    public View getItem(int index, ViewGroup parent) {
        // Not attached to the parent here; WheelView adds the view itself.
        View view = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        ((TextView) view.findViewById(itemTextId)).setText(items[index]);
        return view;
    }
}

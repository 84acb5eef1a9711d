/*
 * Callback that WheelView.setCurrentItem fires only when the selected index actually changes.
 */
package com.talrinor.wepay.widget.picker;

/**
 * 滚轮选中项改变
 */
public interface WheelPickerListener {
    void onCardTypeChanged(int itemIndex);
}

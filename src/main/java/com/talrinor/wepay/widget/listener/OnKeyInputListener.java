/*
 * Callback that CPEditText.onKeyDown invokes with itself and the key code of each key press.
 */
package com.talrinor.wepay.widget.listener;

import com.talrinor.wepay.widget.input.CPEditText;

/**
 * 输入框的按键
 */
public interface OnKeyInputListener {
    void onKeyInput(CPEditText v, int keyCode);
}

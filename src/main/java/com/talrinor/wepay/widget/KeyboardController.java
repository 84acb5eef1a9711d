/*
 * In-page number keyboard for CPEditText inputs. bindInput turns off the system soft keyboard for
 * an input. When that input gains focus, the shared KeyboardView is shown and the input is
 * remembered as the target. Keys are then replayed into the target as down and up key events, and
 * the done key hides the keyboard.
 */
package com.talrinor.wepay.widget;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.KeyEvent;
import android.view.View;

import com.talrinor.wepay.R;
import com.talrinor.wepay.widget.input.CPEditText;

/**
 * 页面内的数字键盘：绑定的输入框获得焦点时显示，不弹出系统输入法
 */
public final class KeyboardController implements KeyboardView.OnKeyboardActionListener {
    /** 数字键盘 */
    public static final int MODE_NUMBER = 1;

    private final KeyboardView keyboardView;
    private final Keyboard numberKeyboard;
    private CPEditText currentInput;

    public KeyboardController(Activity activity, int keyboardViewId) {
        keyboardView = (KeyboardView) activity.findViewById(keyboardViewId);
        // One number keyboard is loaded from XML and reused for every bound input.
        numberKeyboard = new Keyboard(activity, R.xml.wepay_keyboard_number);
    }

    public void bindInput(final CPEditText input, int mode) {
        input.setShowSoftInputOnFocus(false);
        input.addFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    currentInput = input;
                    keyboardView.setKeyboard(numberKeyboard);
                    keyboardView.setOnKeyboardActionListener(KeyboardController.this);
                    keyboardView.setVisibility(View.VISIBLE);
                } else if (currentInput == input) {
                    keyboardView.setVisibility(View.GONE);
                }
            }
        });
    }

    /** 键码为KeyEvent的键码，完成键隐藏键盘 */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if (primaryCode == Keyboard.KEYCODE_DONE) {
            keyboardView.setVisibility(View.GONE);
        } else if (currentInput != null) {
            // A down event followed by an up event acts like a full press, so the input handles
            // the key as it would a hardware key. Keys pressed while no bound input has had focus
            // are dropped.
            currentInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, primaryCode));
            currentInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, primaryCode));
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}

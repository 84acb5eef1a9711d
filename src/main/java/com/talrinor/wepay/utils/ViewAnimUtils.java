/*
 * Small view helpers: a 300 ms fade-in, and focusing an input with the cursor at its end.
 */
package com.talrinor.wepay.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;

/**
 * 视图动画
 */
public final class ViewAnimUtils {

    /** 显示时淡入 */
    public static void playShowAnimation(View view) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    /** 输入框获得焦点，光标移到末尾 */
    public static void focusInput(EditText input) {
        input.requestFocus();
        // Setting the selection at the text length puts the cursor after the last character.
        input.setSelection(input.getText().length());
    }
}

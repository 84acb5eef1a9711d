/*
 * EditText base for the input widgets. A View has a single focus-listener slot, which
 * focusDispatcher holds; it forwards each change, in order, to every listener added through
 * addFocusChangeListener. Editor actions and key-downs are passed to one optional callback each,
 * after the platform has handled them. markError colours the text and shakes it, and resetInput
 * undoes both.
 */
package com.talrinor.wepay.widget.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.talrinor.wepay.R;
import com.talrinor.wepay.widget.listener.OnKeyInputListener;

import java.util.ArrayList;

/**
 * 输入框：可添加多个焦点监听，输入错误时标红并抖动，编辑动作和按键回调
 */
public class CPEditText extends EditText {

    /** 编辑动作（例如键盘上的完成键） */
    public interface EditTextCallback {
        void onAction();
    }

    public interface EditTextListener {
    }

    private final ArrayList<View.OnFocusChangeListener> focusListeners = new ArrayList<View.OnFocusChangeListener>();
    private EditTextCallback editTextCallback;
    private OnKeyInputListener keyInputListener;

    public CPEditText(Context context) {
        super(context);
        // focusDispatcher is an instance field that is already set once super returns, so it can
        // be installed here.
        setOnFocusChangeListener(focusDispatcher);
    }

    public CPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnFocusChangeListener(focusDispatcher);
    }

    public CPEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnFocusChangeListener(focusDispatcher);
    }

    private final View.OnFocusChangeListener focusDispatcher = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Listeners run in the order they were added; one added twice runs twice.
            for (View.OnFocusChangeListener listener : focusListeners)
                listener.onFocusChange(v, hasFocus);
        }
    };

    public void addFocusChangeListener(View.OnFocusChangeListener listener) {
        focusListeners.add(listener);
        // Re-installing the dispatcher restores the fan-out if setOnFocusChangeListener was called
        // with another listener in between.
        setOnFocusChangeListener(focusDispatcher);
    }

    public void setEditTextCallback(EditTextCallback callback) {
        editTextCallback = callback;
    }

    public void setOnKeyInputListener(OnKeyInputListener listener) {
        keyInputListener = listener;
    }

    @Override
    public void onEditorAction(int actionCode) {
        // Runs for every action code, after the platform's own handling; the callback is not told
        // which action it was.
        super.onEditorAction(actionCode);
        if (editTextCallback != null)
            editTextCallback.onAction();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The listener sees every key-down but cannot change the result, which comes from EditText
        // alone.
        boolean handled = super.onKeyDown(keyCode, event);
        if (keyInputListener != null)
            keyInputListener.onKeyInput(this, keyCode);
        return handled;
    }

    /** 标红并抖动 */
    public void markError() {
        setTextColor(getResources().getColor(R.color.wepay_txt_error));
        // CycleInterpolator(3) swings the 12-pixel shift back and forth three times within 400 ms,
        // between -12 and +12.
        Animation shake = new TranslateAnimation(0, 12, 0, 0);
        shake.setDuration(400);
        shake.setInterpolator(new CycleInterpolator(3));
        shake.setAnimationListener(errorAnimListener());
        startAnimation(shake);
    }

    /** 抖动结束后的处理，默认保持标红直到resetInput */
    Animation.AnimationListener errorAnimListener() {
        // setAnimationListener accepts null, so the base class attaches no end-of-shake handling.
        return null;
    }

    /** 清空并恢复颜色 */
    public void resetInput() {
        // Clearing the text also fires any attached text watchers.
        setText("");
        setTextColor(getResources().getColor(R.color.wepay_txt_main));
    }
}

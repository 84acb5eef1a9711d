/*
 * Edit text with a clear icon on its right. A tap inside the icon's area empties the field,
 * CPInputTextWatcher shows or hides the icon as the text changes and notifies the optional
 * observer, and setEnabled hides the icon while the field is disabled. The watcher reads and
 * writes closeIcon, observer and hasClearIcon directly from the same package.
 */
package com.talrinor.wepay.widget.input;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talrinor.wepay.R;

import java.util.Observer;

public class CPInput extends CPEditText {
    Drawable closeIcon = null;
    /**
     * Taken from closeIcon once in init; its width sizes the tap area in onTouchEvent.
     */
    private Rect bounds = null;
    Observer observer = null;
    boolean hasClearIcon = false;

    private View.OnFocusChangeListener focusListener = new CompoundDrawableFocusListener(this);

    public CPInput(Context context) {
        super(context);
        this.init();
    }

    public CPInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    public CPInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    private void init() {
        closeIcon = this.getResources().getDrawable(R.drawable.wepay_ic_btnclose);
        bounds = closeIcon.getBounds();
        addFocusChangeListener(focusListener);
        this.addTextChangedListener(new CPInputTextWatcher(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.isFocused() && this.isEnabled()) {
            if (closeIcon != null) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    int rightPadding = this.getPaddingRight();

                    // The hit area reaches back from the right edge by the icon width, the right
                    // padding and 10 px of slack: a 400 px wide view with a 40 px icon and 10 px
                    // right padding accepts x from 340 to 400.
                    if (x >= (this.getRight() - this.getLeft() - bounds.width() - rightPadding - 10)
                            && x <= (this.getRight() - this.getLeft()) && y >= (this.getPaddingBottom() - 10)
                            && y <= (this.getHeight() - this.getPaddingTop() + 10)) {
                        // setText("") also fires the watcher, which removes the icon and clears
                        // hasClearIcon.
                        this.setText("");
                        this.requestFocus();
                        this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        // The action becomes CANCEL before the superclass sees it, so the tap is
                        // handled as an aborted gesture rather than a normal release.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        // Re-enabling shows the icon only if text is present; hasClearIcon is not updated here.
        if (enable) {
            if (!TextUtils.isEmpty(this.getText())) {
                if (closeIcon != null) {
                    this.setCompoundDrawablesWithIntrinsicBounds(null, null, closeIcon, null);
                }
            }
        } else {
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

}

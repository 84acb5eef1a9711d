/*
 * Title bar view that inflates its own close button, title and operate button. It offers setters
 * so pages can set text, visibility, enabled state and click listeners without reaching into the
 * child views.
 */
package com.talrinor.wepay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrinor.wepay.R;

/**
 * 页面标题栏：关闭按钮、标题、右侧操作按钮
 */
public class CPActionBar extends LinearLayout {
    private final View closeButton;
    private final TextView titleText;
    private final Button operateButton;

    public CPActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this view, so the children can be found right after inflating;
        // the final fields are set once here.
        LayoutInflater.from(context).inflate(R.layout.wepay_cp_actionbar, this, true);
        closeButton = findViewById(R.id.wepay_actionbar_close);
        titleText = (TextView) findViewById(R.id.wepay_actionbar_title);
        operateButton = (Button) findViewById(R.id.wepay_actionbar_operate);
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setOperateText(String text) {
        operateButton.setText(text);
    }

    public void setOperateVisibility(int visibility) {
        operateButton.setVisibility(visibility);
    }

    /**
     * InputTextWatcher drives this, so the operate button is usable only when the required inputs
     * are filled.
     */
    public void setOperateEnabled(boolean enabled) {
        operateButton.setEnabled(enabled);
    }

    public void setCloseClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setOperateClickListener(OnClickListener listener) {
        operateButton.setOnClickListener(listener);
    }
}

/*
 * Text view that shows a yuan amount through the wepay_amount string format.
 */
package com.talrinor.wepay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talrinor.wepay.R;

/**
 * 付款金额
 */
public class CPAmountTextView extends TextView {

    public CPAmountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** amount为元，例如 "12.34" */
    public void setAmount(String amount) {
        // The amount string fills the format argument unchanged; no rounding or conversion happens
        // here.
        setText(getContext().getString(R.string.wepay_amount, amount));
    }
}

/*
 * Three-digit numeric field on CPMsgHintInput whose validity check goes to
 * InputValidator.isValidCvv.
 */
package com.talrinor.wepay.widget.input;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import com.talrinor.wepay.util.InputValidator;

/**
 * 带标题的CVV2输入框：卡背面3位数字
 */
public class CPCVVMsgInput extends CPMsgHintInput {

    public CPCVVMsgInput(Context context) {
        super(context);
    }

    public CPCVVMsgInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Longer input is cut off at three characters, so getCVV returns at most three.
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
        super.init();
    }

    public final boolean isValid() {
        // The raw text is passed on; nothing is trimmed before the validator sees it.
        return InputValidator.isValidCvv(getCVV());
    }

    public String getCVV() {
        return getText().toString();
    }
}

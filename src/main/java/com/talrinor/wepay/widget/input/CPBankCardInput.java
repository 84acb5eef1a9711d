/*
 * Numeric card-number field that attaches a SeparatorTextWatcher when it is built and hands back
 * the number with the separators removed.
 */
package com.talrinor.wepay.widget.input;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 银行卡号输入框：每4位以空格分隔
 */
public class CPBankCardInput extends CPInput {

    public CPBankCardInput(Context context) {
        super(context);
        initInput();
    }

    public CPBankCardInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInput();
    }

    private void initInput() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // 23 characters is 19 digits plus the four separators at positions 4, 9, 14 and 19; for
        // example, 16 digits with three separators fill positions 0 to 18.
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(23) });
        addTextChangedListener(new SeparatorTextWatcher(this, new ArrayList<Integer>(Arrays.asList(4, 9, 14, 19)), ' '));
    }

    /** 去掉空格的卡号 */
    public String getBankCardNum() {
        // Every space is stripped, so callers and validators see digits only.
        return getText().toString().replaceAll(" ", "");
    }
}

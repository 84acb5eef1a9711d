/*
 * Masked pay password input that wraps a CPCheckCodeInput. It counts as valid only when it holds
 * exactly six digits.
 */
package com.talrinor.wepay.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.talrinor.wepay.R;
import com.talrinor.wepay.widget.input.CPCheckCodeInput;

/**
 * 6位支付密码
 */
public class CPPayPasswdCheckCode extends LinearLayout {
    private final CPCheckCodeInput payCodeEdit;

    public CPPayPasswdCheckCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.wepay_cp_paypwd_checkcode, this, true);
        payCodeEdit = (CPCheckCodeInput) findViewById(R.id.wepay_input_paypwd);
        payCodeEdit.setMasked(true);
    }

    public CPCheckCodeInput getPayCodeEdit() {
        return payCodeEdit;
    }

    public String getPayCode() {
        return payCodeEdit.getText().toString();
    }

    public boolean isPayCodeValid() {
        // The whole text must fit, so five or seven digits both fail.
        return getPayCode().matches("[0-9]{6}");
    }

    public void setHint(String hint, String label) {
        // An empty or null label leaves the hint as given; otherwise the label is appended
        // directly, with no separator.
        payCodeEdit.setHint(TextUtils.isEmpty(label) ? hint : hint + label);
    }
}

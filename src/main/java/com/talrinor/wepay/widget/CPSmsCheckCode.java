/*
 * SMS code input with a send button. The countdown is run by an SdkHelper set from outside, and
 * this view only starts and cancels it. SmsClickListener disables the button before sending and
 * calls startCountDown on success. reset clears the code, cancels any countdown and restores the
 * button's send text and enabled state.
 */
package com.talrinor.wepay.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrinor.wepay.R;
import com.talrinor.wepay.app.net.SdkHelper;
import com.talrinor.wepay.widget.input.CPCheckCodeInput;

/**
 * 短信验证码：6位验证码输入框和发送按钮，发送后按钮倒计时
 */
public class CPSmsCheckCode extends LinearLayout {
    private final CPCheckCodeInput checkCodeEdit;
    private final Button smsButton;
    /**
     * Stays null until setCountDowner is called; until then, starting or cancelling the countdown
     * does nothing.
     */
    private SdkHelper countDowner;

    public CPSmsCheckCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.wepay_cp_sms_checkcode, this, true);
        checkCodeEdit = (CPCheckCodeInput) findViewById(R.id.wepay_input_checkcode);
        smsButton = (Button) findViewById(R.id.wepay_btn_sms);
    }

    public CPCheckCodeInput getCheckCodeEdit() {
        return checkCodeEdit;
    }

    public String getCheckCode() {
        return checkCodeEdit.getText().toString();
    }

    public boolean isCheckCodeValid() {
        // Exactly six digits; shorter, longer or non-digit input fails.
        return getCheckCode().matches("[0-9]{6}");
    }

    /** label为提示后的说明，例如手机尾号 */
    public void setHint(String hint, String label) {
        checkCodeEdit.setHint(TextUtils.isEmpty(label) ? hint : hint + label);
    }

    public void setCountDowner(SdkHelper helper) {
        countDowner = helper;
    }

    /** 清空验证码，停止倒计时 */
    public void reset() {
        checkCodeEdit.setText("");
        if (countDowner != null)
            countDowner.cancelCountDown();
        smsButton.setText(R.string.wepay_send_sms);
        smsButton.setEnabled(true);
    }

    public void startCountDown() {
        if (countDowner != null)
            countDowner.startCountDown();
    }

    public void setSmsBtnTxt(String text) {
        smsButton.setText(text);
    }

    public void setSmsBtnEnable(boolean enabled) {
        smsButton.setEnabled(enabled);
    }

    /** 点击发送按钮 */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Overriding this routes listeners to the send button, so taps elsewhere on the view do
        // not trigger it, and each call replaces the button's previous listener.
        smsButton.setOnClickListener(listener);
    }
}

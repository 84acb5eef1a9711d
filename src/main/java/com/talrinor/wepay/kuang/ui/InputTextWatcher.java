/*
 * Text watcher that enables the action bar's operate button only when every visible verification
 * input on ConfirmFragment holds some text.
 */
package com.talrinor.wepay.kuang.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * 显示的验证信息都已输入时，“下一步”才可点击
 */
final class InputTextWatcher implements TextWatcher {

    InputTextWatcher(ConfirmFragment confirmfragment) {
        fragment = confirmfragment;
    }

    final ConfirmFragment fragment;

    @Override
    public final void afterTextChanged(Editable editable) {
        // A hidden input counts as filled, and only emptiness is checked, not length or format.
        // For example, with only the password box visible and one digit typed, filled is true.
        boolean filled = (fragment.smsCheck.getVisibility() != View.VISIBLE || !TextUtils.isEmpty(fragment.smsCheck.getCheckCode()))
                && (fragment.payPwdCheck.getVisibility() != View.VISIBLE || !TextUtils.isEmpty(fragment.payPwdCheck.getPayCode()))
                && (fragment.birthdayLayout.getVisibility() != View.VISIBLE || !TextUtils.isEmpty(fragment.birthdayInput.getText()));
        fragment.actionBar.setOperateEnabled(filled);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}

/*
 * Click handler that swaps the shown check between SMS code and pay password through
 * ConfirmFragment.switchCheckCode.
 */
package com.talrinor.wepay.kuang.ui;

import android.view.View;

/**
 * 短信验证与支付密码验证互换
 */
final class SwitchClickListener implements View.OnClickListener {

    SwitchClickListener(ConfirmFragment confirmfragment) {
        fragment = confirmfragment;
    }

    final ConfirmFragment fragment;

    @Override
    public final void onClick(View view) {
        ConfirmFragment.switchCheckCode(fragment);
    }
}

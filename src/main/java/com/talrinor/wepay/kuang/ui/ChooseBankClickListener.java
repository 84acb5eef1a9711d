/*
 * Change-card control on the confirm page; it hands the owning fragment to
 * ConfirmFragment.startBankCardFragment.
 */
package com.talrinor.wepay.kuang.ui;

import android.view.View;

/**
 * 换一张银行卡付款
 */
final class ChooseBankClickListener implements View.OnClickListener {

    ChooseBankClickListener(ConfirmFragment confirmfragment) {
        fragment = confirmfragment;
    }

    final ConfirmFragment fragment;

    @Override
    public final void onClick(View view) {
        ConfirmFragment.startBankCardFragment(fragment);
    }
}

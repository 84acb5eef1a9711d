/*
 * Click handler that ends the payment by calling cancelPay on the activity held by the given
 * ConfirmFragment.
 */
package com.talrinor.wepay.kuang.ui;

import android.view.View;

/**
 * 关闭付款
 */
final class CloseClickListener implements View.OnClickListener {

    CloseClickListener(ConfirmFragment confirmfragment) {
        fragment = confirmfragment;
    }

    final ConfirmFragment fragment;

    @Override
    public final void onClick(View view) {
        fragment.activity.cancelPay();
    }
}

/*
 * Click handler that submits the confirmation by calling submit on the ConfirmFragment it was
 * built with.
 */
package com.talrinor.wepay.kuang.ui;

import android.view.View;

/**
 * 确认付款
 */
final class NextClickListener implements View.OnClickListener {

    NextClickListener(ConfirmFragment confirmfragment) {
        fragment = confirmfragment;
    }

    final ConfirmFragment fragment;

    @Override
    public final void onClick(View view) {
        fragment.submit();
    }
}

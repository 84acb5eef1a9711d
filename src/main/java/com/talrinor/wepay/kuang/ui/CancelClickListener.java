/*
 * Close button of the info-completion dialog. It asks the host activity to close its first dialog
 * fragment.
 */
package com.talrinor.wepay.kuang.ui;

import android.view.View;

/**
 * 关闭补充信息对话框
 */
final class CancelClickListener implements View.OnClickListener {

    CancelClickListener(CompleteInfoFragment completeinfofragment) {
        fragment = completeinfofragment;
    }

    final CompleteInfoFragment fragment;

    @Override
    public final void onClick(View view) {
        fragment.activity.closeDialogFirstFragment();
    }
}

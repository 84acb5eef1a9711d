/*
 * Handles replies that name the next payment step. On success it passes the PayProcessResult to
 * WePayActivity.showProcess, which opens the matching page. A failure shows its message as a
 * toast, and the progress view is shown during the request.
 */
package com.talrinor.wepay.kuang.ui;

import com.talrinor.maframe.ResultHandler;
import com.talrinor.wepay.kuang.model.PayProcessResult;
import com.talrinor.wepay.widget.MessageToast;

/**
 * 付款步骤的应答：打开服务器返回的下一步页面
 */
final class ProcessResultHandler extends ResultHandler<PayProcessResult> {

    ProcessResultHandler(WePayActivity activity) {
        this.activity = activity;
    }

    final WePayActivity activity;

    @Override
    protected final boolean onStart() {
        if (!activity.checkNetWork())
            return false;
        activity.showNetProgress(null, null);
        return true;
    }

    @Override
    protected final void onSuccess(Object obj, String s) {
        // A null body opens nothing.
        if (obj != null)
            activity.showProcess((PayProcessResult) obj);
    }

    @Override
    protected final void onFailure(int i, String s) {
        MessageToast.makeText(s, null).show();
    }

    @Override
    protected final void onFinish() {
        activity.dismissProgress();
    }
}

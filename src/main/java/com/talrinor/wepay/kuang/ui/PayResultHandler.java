/*
 * Handles the reply to confirming a payment from ConfirmFragment. PAY_SUCCESS and PAY_FAIL hand
 * the response to payFinished, which records the result and opens the result page. PAY_ERROR marks
 * the input named by errorFlag and shows the server's title, or a default verify message when the
 * title is null. Any other code is ignored.
 */
package com.talrinor.wepay.kuang.ui;

import com.talrinor.maframe.ResultHandler;
import com.talrinor.wepay.R;
import com.talrinor.wepay.kuang.model.PayResultResponse;
import com.talrinor.wepay.kuang.model.ProcessCode;
import com.talrinor.wepay.widget.MessageToast;

/**
 * 确认付款的应答：成功或失败时显示结果页；验证信息有误时标出出错的输入框
 */
final class PayResultHandler extends ResultHandler<PayResultResponse> {

    PayResultHandler(ConfirmFragment confirmfragment) {
        fragment = confirmfragment;
    }

    final ConfirmFragment fragment;

    @Override
    protected final boolean onStart() {
        if (!fragment.activity.checkNetWork())
            return false;
        fragment.activity.showNetProgress(null, fragment.getView());
        return true;
    }

    @Override
    protected final void onSuccess(Object obj, String s) {
        PayResultResponse result = (PayResultResponse) obj;
        // A null reply, a reply without processResDto, or a detached fragment leads to nothing
        // being done.
        if (result == null || result.processResDto == null || !fragment.isAdded())
            return;
        String code = result.processResDto.processCode;
        if (ProcessCode.PAY_SUCCESS.equals(code) || ProcessCode.PAY_FAIL.equals(code)) {
            fragment.activity.payFinished(result);
        } else if (ProcessCode.PAY_ERROR.equals(code)) {
            // An unknown errorFlag marks no input, but the toast below is still shown.
            if ("smsError".equals(result.processResDto.errorFlag))
                fragment.smsCheck.getCheckCodeEdit().markError();
            else if ("payPwdError".equals(result.processResDto.errorFlag))
                fragment.payPwdCheck.getPayCodeEdit().markError();
            else if ("birthError".equals(result.processResDto.errorFlag))
                fragment.birthdayInput.markError();
            String message = result.processResDto.payResultTitle;
            MessageToast.makeText(message != null ? message : fragment.getString(R.string.wepay_verify), fragment.getView()).show();
        }
    }

    @Override
    protected final void onFailure(int i, String s) {
        MessageToast.makeText(s, fragment.getView()).show();
    }

    @Override
    protected final void onFinish() {
        fragment.activity.dismissProgress();
    }
}

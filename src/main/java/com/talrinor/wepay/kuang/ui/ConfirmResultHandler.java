/*
 * Handles the reply to a check-code type switch requested from ConfirmFragment. While the request
 * runs, the switch link is disabled and progress is shown; onFinish dismisses progress and
 * re-enables the link. A confirm code updates the shared PayData and rotates in a new
 * ConfirmFragment. A sign-fail code copies the message and fades in SignFailFragment.
 */
package com.talrinor.wepay.kuang.ui;

import com.talrinor.maframe.ResultHandler;
import com.talrinor.wepay.kuang.model.PayProcessResult;
import com.talrinor.wepay.kuang.model.ProcessCode;
import com.talrinor.wepay.widget.MessageToast;

final class ConfirmResultHandler extends ResultHandler<PayProcessResult>
{

    ConfirmResultHandler(ConfirmFragment confirmfragment)
    {
        fragment = confirmfragment;
    }

    final ConfirmFragment fragment;

    @Override
    protected final void onFailure(int i, String s)
    {
        // Failure only shows the message; the current screen and PayData are left as they were.
        MessageToast.makeText(s, fragment.getView()).show();
    }

    protected final void onFinish()
    {
        fragment.activity.dismissProgress();
        fragment.checkCodeSwitchText.setEnabled(true);
    }

    protected final boolean onStart()
    {
        if(!fragment.activity.checkNetWork())
        {
            fragment.activity.dismissProgress();
            return false;
        } else
        {
            fragment.checkCodeSwitchText.setEnabled(false);
            fragment.activity.showNetProgress(null, fragment.getView());
            return true;
        }
    }

    @Override
    protected final void onSuccess(Object obj, String s)
    {
        PayProcessResult result = (PayProcessResult)obj;
        super.onSuccess(result, s);
        // isAdded skips all updates if the fragment has left its activity before the reply
        // arrives.
        if(fragment.isAdded() && result != null && result.processResDto != null)
        {
            if(ProcessCode.isPayPwdConfirm(result.processResDto.processCode) || ProcessCode.isSmsConfirm(result.processResDto.processCode))
            {
                fragment.confirmData.payInfo.update(result, true);
                fragment.refreshView();
                // The flag is set after this refresh, so the input reset and SMS restart it
                // triggers happen in the new ConfirmFragment's refreshView.
                fragment.confirmData.needRefreshCheckCode = true;
                fragment.activity.startRotateFragment(true, new ConfirmFragment());
            } else
            if(ProcessCode.isSignFail(result.processResDto.processCode))
            {
                // Only the sign-fail message is copied into the existing process DTO.
                fragment.confirmData.payInfo.processResDto.signFailMessage = result.processResDto.signFailMessage;
                fragment.activity.startFadeInOutFragment(new SignFailFragment());
            }
        }
    }
}

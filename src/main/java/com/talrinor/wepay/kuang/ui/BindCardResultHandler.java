/*
 * Handles the server reply to a bind-card payment started from the complete-info screen. It drives
 * the host activity's progress indicator and moves the shared PayData on to the next step.
 * onSuccess branches on the returned process code. A password or SMS confirm code prepares PayData
 * for confirmation, then navigates according to the fragment's source string. A sign-fail code
 * copies the failure message and opens the sign-fail dialog.
 */
package com.talrinor.wepay.kuang.ui;

import com.talrinor.maframe.ResultHandler;
import com.talrinor.wepay.kuang.model.ConfirmParam;
import com.talrinor.wepay.kuang.model.PayProcessResult;
import com.talrinor.wepay.kuang.model.ProcessCode;
import com.talrinor.wepay.widget.MessageToast;

final class BindCardResultHandler extends ResultHandler<PayProcessResult>
{

    BindCardResultHandler(CompleteInfoFragment completeinfofragment)
    {
        fragment = completeinfofragment;
    }

    /**
     * The fragment whose activity, view, PayData, card index and source string every callback
     * reads or writes.
     */
    final CompleteInfoFragment fragment;

    @Override
    protected final void onFailure(int i, String s)
    {
        super.onFailure(i, s);
        MessageToast.makeText(s, fragment.getView()).show();
    }

    protected final void onFinish()
    {
        fragment.activity.dismissProgress();
    }

    protected final boolean onStart()
    {
        // When the network check fails, progress is dismissed and false is returned; otherwise
        // progress is shown over the fragment's view and true is returned.
        if(!fragment.activity.checkNetWork())
        {
            fragment.activity.dismissProgress();
            return false;
        } else
        {
            fragment.activity.showNetProgress(null, fragment.getView());
            return true;
        }
    }

    @Override
    protected final void onSuccess(Object obj, String s)
    {
        PayProcessResult result = (PayProcessResult)obj;
        // Nothing happens for a null result, a missing process DTO, or a process code that is
        // neither a confirm code nor sign fail.
        if(result != null && result.processResDto != null)
            if(ProcessCode.isPayPwdConfirm(result.processResDto.processCode) || ProcessCode.isSmsConfirm(result.processResDto.processCode))
            {
                // These fields feed the confirmation screen. needRefreshCheckCode makes
                // ConfirmFragment.refreshView clear its inputs and restart the SMS countdown once.
                fragment.confirmData.payInfo.update(result, true);
                fragment.confirmData.payType = "signByBindBankCard";
                fragment.confirmData.bankCardIndex = fragment.bankCardIndex;
                fragment.confirmData.confirmParam = new ConfirmParam();
                fragment.confirmData.needRefreshCheckCode = true;
                // For "choosebank", the dialog and rotate fragment are closed and cardParam is
                // cleared, but no screen is started here. A source other than these two changes no
                // navigation.
                if(fragment.source.equals("choosebank"))
                {
                    fragment.activity.closeDialogFirstFragment();
                    fragment.activity.backRotateFragment(false);
                    fragment.confirmData.cardParam = null;
                } else
                if(fragment.source.equals("start"))
                {
                    fragment.activity.closeDialogFirstFragment();
                    fragment.confirmData.payInfo.update(result, true);
                    fragment.confirmData.confirmParam = new ConfirmParam();
                    fragment.confirmData.needRefreshCheckCode = true;
                    fragment.activity.startFragment(new ConfirmFragment());
                    return;
                }
            } else
            if(ProcessCode.isSignFail(result.processResDto.processCode))
            {
                // Only the sign-fail message is copied into the existing process DTO, leaving the
                // rest of the pay info unchanged for SignFailFragment to read.
                fragment.confirmData.payInfo.processResDto.signFailMessage = result.processResDto.signFailMessage;
                fragment.activity.startDialogFragment(new SignFailFragment());
                return;
            }
    }
}

/*
 * Handles the answer when the user picks another bound card from the confirm page. onStart cancels
 * the request when checkNetWork fails and otherwise shows progress. onSuccess writes the new
 * choice into the confirm page's PayData and rotates back, or opens the sign-fail page. onFinish
 * hides the progress.
 */
package com.talrinor.wepay.kuang.ui;

import com.talrinor.maframe.ResultHandler;
import com.talrinor.wepay.kuang.model.ConfirmParam;
import com.talrinor.wepay.kuang.model.PayProcessResult;
import com.talrinor.wepay.kuang.model.ProcessCode;
import com.talrinor.wepay.widget.MessageToast;

/**
 * 从确认页换卡的应答：改用选中的卡并回到确认页；签约失败时显示签约失败页
 */
final class ChooseBankCallback extends ResultHandler<PayProcessResult> {

    ChooseBankCallback(ConfirmFragment confirmfragment, ChooseBankFragment choosebankfragment) {
        fragment = confirmfragment;
        bankFragment = choosebankfragment;
    }

    final ConfirmFragment fragment;
    final ChooseBankFragment bankFragment;

    @Override
    protected final boolean onStart() {
        if (!bankFragment.activity.checkNetWork())
            return false;
        bankFragment.activity.showNetProgress(null, bankFragment.getView());
        return true;
    }

    @Override
    protected final void onSuccess(Object obj, String s) {
        PayProcessResult result = (PayProcessResult) obj;
        // Ignores empty answers, and answers that arrive after the choose-bank page is no longer
        // added to its activity.
        if (result == null || result.processResDto == null || !bankFragment.isAdded())
            return;
        PayData confirmData = fragment.confirmData;
        if (ProcessCode.isPayPwdConfirm(result.processResDto.processCode) || ProcessCode.isSmsConfirm(result.processResDto.processCode)) {
            // Keeps the old lists when the answer omits them. Then it records the chosen index and
            // clears new-card, CVV2, expiry and typed confirm data.
            confirmData.payInfo.update(result, true);
            confirmData.bankCardIndex = bankFragment.chosenIndex;
            confirmData.cardParam = null;
            confirmData.cvv = null;
            confirmData.validDate = null;
            confirmData.confirmParam = new ConfirmParam();
            confirmData.needRefreshCheckCode = true;
            bankFragment.activity.backRotateFragment(false);
        } else if (ProcessCode.isSignFail(result.processResDto.processCode)) {
            // Only the message is copied; the stored step code stays as it was. Step codes other
            // than a confirm step or signFail are ignored.
            confirmData.payInfo.processResDto.signFailMessage = result.processResDto.signFailMessage;
            bankFragment.activity.startDialogFragment(new SignFailFragment());
        }
    }

    @Override
    protected final void onFailure(int i, String s) {
        // Shows the failure text as a toast on the choose-bank page.
        MessageToast.makeText(s, bankFragment.getView()).show();
    }

    @Override
    protected final void onFinish() {
        bankFragment.activity.dismissProgress();
    }
}

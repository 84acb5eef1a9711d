/*
 * Click handler for resending the SMS code on ConfirmFragment. It picks the bound card, if one is
 * chosen, and sends the request through PayController. The send button is disabled while the
 * request runs. Success starts the countdown; failure re-enables the button and shows the message.
 */
package com.talrinor.wepay.kuang.ui;

import android.view.View;

import com.talrinor.maframe.ResultHandler;
import com.talrinor.wepay.kuang.controller.PayController;
import com.talrinor.wepay.kuang.model.BankCardInfo;
import com.talrinor.wepay.kuang.model.PayProcessResult;
import com.talrinor.wepay.utils.ListUtils;
import com.talrinor.wepay.widget.MessageToast;

/**
 * 重新发送短信验证码，发送成功后重新倒计时
 */
final class SmsClickListener implements View.OnClickListener {

    SmsClickListener(ConfirmFragment confirmfragment) {
        fragment = confirmfragment;
    }

    final ConfirmFragment fragment;

    @Override
    public final void onClick(View view) {
        PayData payData = fragment.confirmData;
        // bankCardIndex -1 means a new card, which gives null here so the request relies on
        // cardParam instead. For example, index 0 with a non-empty list picks the first bound
        // card.
        BankCardInfo bankCard = payData.bankCardIndex != -1 && !ListUtils.isEmpty(payData.payInfo.userBindBankCardResDtoList)
                ? payData.payInfo.userBindBankCardResDtoList.get(payData.bankCardIndex) : null;
        new PayController(fragment.activity).sendSms(payData, bankCard, payData.cardParam, payData.orderInfo,
                new ResultHandler<PayProcessResult>() {
                    @Override
                    protected boolean onStart() {
                        if (!fragment.activity.checkNetWork())
                            return false;
                        // Disabling the button before the request blocks repeated taps until a
                        // reply arrives.
                        fragment.smsCheck.setSmsBtnEnable(false);
                        return true;
                    }

                    @Override
                    protected void onSuccess(Object obj, String s) {
                        // Views are only touched while the fragment is still attached.
                        if (fragment.isAdded())
                            fragment.smsCheck.startCountDown();
                    }

                    @Override
                    protected void onFailure(int i, String s) {
                        if (fragment.isAdded()) {
                            fragment.smsCheck.setSmsBtnEnable(true);
                            MessageToast.makeText(s, fragment.getView()).show();
                        }
                    }
                });
    }
}

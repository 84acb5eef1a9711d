/*
 * Validates the complete-info screen's visible expiry and CVV2 inputs, stores them in the shared
 * PayData and starts the bind-card payment through PayController with a BindCardResultHandler.
 */
package com.talrinor.wepay.kuang.ui;

import android.text.TextUtils;
import android.view.View;

import com.talrinor.wepay.R;
import com.talrinor.wepay.kuang.controller.PayController;
import com.talrinor.wepay.kuang.model.BankCardInfo;
import com.talrinor.wepay.widget.MessageToast;

final class SubmitClickListener
    implements android.view.View.OnClickListener
{

    SubmitClickListener(CompleteInfoFragment completeinfofragment)
    {
        fragment = completeinfofragment;
    }

    final CompleteInfoFragment fragment;

    @Override
    public final void onClick(View view)
    {
        // Expiry is checked before CVV2, and checking stops at the first failure. An empty field
        // only gets a toast; an invalid one is marked, toasted and cleared.
        boolean flag = true;
        if(fragment.validLayout.getVisibility() == 0)
        {
            if(TextUtils.isEmpty(fragment.validInput.getText()))
            {
                MessageToast.makeText(fragment.getString(R.string.wepay_verify_valid_void), fragment.getView()).show();
                flag = false;
            } else
            if(!fragment.validInput.isValidDate())
            {
                fragment.validInput.markError();
                MessageToast.makeText(fragment.getString(R.string.wepay_verify_valid), fragment.getView()).show();
                fragment.validInput.resetInput();
                flag = false;
            }
        }
        if(flag && fragment.cvvLayout.getVisibility() == 0)
        {
            if(TextUtils.isEmpty(fragment.cvvInput.getText()))
            {
                MessageToast.makeText(fragment.getString(R.string.wepay_verify_cvv2_void), fragment.getView()).show();
                flag = false;
            } else
            if(!fragment.cvvInput.isValid())
            {
                fragment.cvvInput.markError();
                MessageToast.makeText(fragment.getString(R.string.wepay_verify_cvv2), fragment.getView()).show();
                fragment.cvvInput.resetInput();
                flag = false;
            }
        }
        if(!flag)
        {
            // Focus then moves to the first visible invalid field, using the same expiry-then-CVV2
            // order.
            fragment.focusInvalidInput();
            return;
        }
        // A hidden field leaves the matching value in confirmData unchanged.
        if(fragment.validLayout.getVisibility() == 0)
            fragment.confirmData.validDate = fragment.validInput.getValid();
        if(fragment.cvvLayout.getVisibility() == 0)
            fragment.confirmData.cvv = fragment.cvvInput.getCVV();
        // Uses the same bankCardIndex lookup as the fragment's onViewStateRestored, so the index
        // must be within the list's range.
        BankCardInfo bankCard = fragment.confirmData.payInfo.userBindBankCardResDtoList.get(fragment.bankCardIndex);
        // The result handler gets the fragment so its success path updates this same PayData
        // before confirmation.
        new PayController(fragment.activity).payWithBindCard(fragment.confirmData.orderId, fragment.confirmData.cvv, fragment.confirmData.validDate, bankCard, fragment.confirmData.orderInfo, Boolean.valueOf(false), new BindCardResultHandler(fragment));
    }
}

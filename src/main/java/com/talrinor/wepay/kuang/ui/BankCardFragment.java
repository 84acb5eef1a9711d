/*
 * New-card page with two modes, chosen from the step code. inputCardAndMobile shows only the card
 * and mobile inputs. inputBankCardInfo adds holder name, ID and, where the card needs them, expiry
 * and CVV2, pre-filled from the answer's card bin and holder data. submit checks inputs in a fixed
 * order and stops at the first error with a toast. It then builds a BankCardParam, stores it in
 * the shared PayData in place of any bound-card choice, and sends it with payWithNewCard.
 */
package com.talrinor.wepay.kuang.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrinor.wepay.R;
import com.talrinor.wepay.app.ui.BaseFragment;
import com.talrinor.wepay.kuang.controller.PayController;
import com.talrinor.wepay.kuang.model.BankCardInfo;
import com.talrinor.wepay.kuang.model.ProcessCode;
import com.talrinor.wepay.kuang.model.ProcessInfo;
import com.talrinor.wepay.kuang.param.BankCardParam;
import com.talrinor.wepay.util.InputValidator;
import com.talrinor.wepay.widget.CPActionBar;
import com.talrinor.wepay.widget.MessageToast;
import com.talrinor.wepay.widget.input.CPCardInfoInput;
import com.talrinor.wepay.widget.input.CPInput;

/**
 * 新卡付款：inputCardAndMobile时输入卡号和银行预留手机号；服务器返回inputBankCardInfo时
 * 再填身份证号、持卡人姓名，信用卡按银行要求填有效期和CVV2（服务器给出的卡bin和持卡人信息预先填好）
 */
public final class BankCardFragment extends BaseFragment {
    CPCardInfoInput cardInput;
    CPInput mobileInput;
    private PayData payData;
    /**
     * True on the full form. It is fixed when the view is created and read later by submit.
     */
    private boolean fullInfo;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        payData = (PayData) uiData;
        ProcessInfo info = payData.payInfo.processResDto;
        fullInfo = ProcessCode.INPUT_BANK_CARD_INFO.equals(info.processCode);
        View view = inflater.inflate(R.layout.wepay_fragment_bankcard, container, false);
        CPActionBar actionBar = (CPActionBar) view.findViewById(R.id.bar_title);
        actionBar.setTitleText(getString(fullInfo ? R.string.wepay_title_bankcard_info : R.string.wepay_title_new_card));
        actionBar.setOperateText(getString(R.string.wepay_title_next));
        actionBar.setOperateVisibility(View.VISIBLE);
        actionBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        actionBar.setOperateClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        cardInput = (CPCardInfoInput) view.findViewById(R.id.wepay_input_cardinfo);
        cardInput.setSupportBanks(payData.payInfo.supportBankInfoResDtoList);
        cardInput.setCardOnly(!fullInfo);
        mobileInput = (CPInput) view.findViewById(R.id.wepay_input_mobile);
        // Reuses the mobile from an earlier new-card attempt, or otherwise the merchant's mobile,
        // so the second-step form keeps what was typed.
        mobileInput.setText(payData.cardParam != null ? payData.cardParam.uiCardHolderMobile : payData.orderInfo.merchantMobile);
        if (fullInfo) {
            // The card bin is applied only when the answer contains one. Holder data is passed
            // exactly as the answer gives it.
            if (payData.payInfo.bankCardBinResDto != null)
                cardInput.setCardBin(payData.payInfo.bankCardBinResDto);
            cardInput.setHolder(info.securityCardHolderName, info.securityCardHolderIdCard);
        }
        return view;
    }

    /** 依次校验，第一个有误的输入给出提示 */
    final void submit() {
        // 0 means no error. Otherwise it holds the string resource of the first check that failed.
        int error = 0;
        BankCardInfo card = cardInput.getCardInfo();
        // Checks run in this order: card number, card info (null gives the bank-type message),
        // expiry, CVV2, ID, name of 2 to 18 characters, then mobile. Expiry and CVV2 are checked
        // only on the full form and only when the card requires them. For example, a card with
        // both flags false goes straight to the ID check.
        if (!InputValidator.isValidBankCardNum(cardInput.getBankCardNum()))
            error = R.string.wepay_verify_bankcard;
        else if (card == null)
            error = R.string.wepay_verify_banktype;
        else if (fullInfo && card.getCreditValid() && TextUtils.isEmpty(cardInput.getValid()))
            error = R.string.wepay_verify_valid_void;
        else if (fullInfo && card.getCreditValid() && !InputValidator.isValidExpiryDate(cardInput.getValid()))
            error = R.string.wepay_verify_valid;
        else if (fullInfo && card.getCreditCVV() && TextUtils.isEmpty(cardInput.getCVV()))
            error = R.string.wepay_verify_cvv2_void;
        else if (fullInfo && card.getCreditCVV() && !InputValidator.isValidCvv(cardInput.getCVV()))
            error = R.string.wepay_verify_cvv2;
        else if (fullInfo && !InputValidator.isValidIdNum(cardInput.getIdNum()))
            error = R.string.wepay_idnum_error;
        else if (fullInfo && (cardInput.getName().length() < 2 || cardInput.getName().length() > 18))
            error = R.string.wepay_verify_name;
        else if (!InputValidator.isValidMobile(mobileInput.getText().toString()))
            error = R.string.wepay_verify_mobile_error;
        // Only the first error is shown, and nothing is sent.
        if (error != 0) {
            MessageToast.makeText(getString(error), getView()).show();
            return;
        }
        // card is non-null here, because a null card ends with an error above.
        BankCardParam param = new BankCardParam();
        param.uiBankCardNum = cardInput.getBankCardNum();
        param.uiCardHolderMobile = mobileInput.getText().toString();
        param.uiBankCodeEn = card.bankCodeEn;
        param.uiBankCardType = card.bankCardType;
        if (fullInfo) {
            param.uiCardHolderName = cardInput.getName();
            param.uiCardHolderIdCard = cardInput.getIdNum();
            // CVV2 and expiry are sent only when the card requires them; otherwise they stay null.
            param.uiCvv2 = card.getCreditCVV() ? cardInput.getCVV() : null;
            param.uiValidDate = card.getCreditValid() ? cardInput.getValid() : null;
        }
        // 卡号和手机号先交服务器查看是否需补充银行卡信息，信息齐全后才发送短信验证码
        param.uiUseSms = fullInfo;
        // Clears the bound-card index (-1) and its saved CVV2 and expiry, so later steps see only
        // this new-card param.
        payData.bankCardIndex = -1;
        payData.cardParam = param;
        payData.cvv = null;
        payData.validDate = null;
        // The answer goes to ProcessResultHandler, which drives the next page.
        new PayController(activity).payWithNewCard(payData.orderId, param, new ProcessResultHandler(activity));
    }
}

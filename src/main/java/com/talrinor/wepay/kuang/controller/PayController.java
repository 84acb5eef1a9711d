/*
 * Builds the request parameter for each payment step and sends it through SdkNetClient with the
 * caller's ResultHandler. Every public method funnels into execute, which calls notifyStart first
 * and drops the request when that returns false. changeConfirmType and sendSms rebuild the request
 * for the current payment source through stepParam. That source is a WY card, another bound card,
 * a new card, or else the merchant order. confirmPay chooses a password or an SMS confirmation
 * from the step code held in the activity's payData.
 */
package com.talrinor.wepay.kuang.controller;

import com.talrinor.maframe.ResultHandler;
import com.talrinor.network.protocol.RequestParam;
import com.talrinor.wepay.TradeInfo;
import com.talrinor.wepay.app.net.SdkNetClient;
import com.talrinor.wepay.kuang.model.BankCardInfo;
import com.talrinor.wepay.kuang.model.ConfirmParam;
import com.talrinor.wepay.kuang.model.PayProcessResult;
import com.talrinor.wepay.kuang.model.ProcessCode;
import com.talrinor.wepay.kuang.param.BoundCardParam;
import com.talrinor.wepay.kuang.param.BankCardParam;
import com.talrinor.wepay.kuang.param.MerchantParam;
import com.talrinor.wepay.kuang.param.PayParam;
import com.talrinor.wepay.kuang.param.PwdPayParam;
import com.talrinor.wepay.kuang.param.SetPwdParam;
import com.talrinor.wepay.kuang.param.SmsPayParam;
import com.talrinor.wepay.kuang.param.WyCardIndexParam;
import com.talrinor.wepay.kuang.param.WyCardParam;
import com.talrinor.wepay.kuang.ui.PayData;
import com.talrinor.wepay.kuang.ui.WePayActivity;

/**
 * 付款流程的请求：先调用handler的onStart，返回false时不发送
 */
public final class PayController {
    /**
     * Host activity. It is handed to each SdkNetClient, and confirmPay reads the current step from
     * its payData.
     */
    private final WePayActivity activity;

    public PayController(WePayActivity activity) {
        this.activity = activity;
    }

    /**
     * This is the single send path. A false result from notifyStart cancels the send, and a fresh
     * SdkNetClient is built for every request.
     */
    private void execute(RequestParam param, ResultHandler<?> handler) {
        if (!handler.notifyStart())
            return;
        new SdkNetClient(activity).payExecute(param, handler);
    }

    /** 开始付款：提交商户订单，应答决定第一个页面 */
    public void openOrder(TradeInfo orderInfo, ResultHandler<PayProcessResult> handler) {
        execute(merchantParam(orderInfo), handler);
    }

    private static MerchantParam merchantParam(TradeInfo orderInfo) {
        MerchantParam param = new MerchantParam();
        param.merchantToken = orderInfo.token;
        param.merchantJdPin = orderInfo.merchantJdPin;
        param.merchantUserId = orderInfo.merchantUserId;
        param.tradeInfo = orderInfo;
        return param;
    }

    /** 新卡付款 */
    public void payWithNewCard(String orderId, BankCardParam cardParam, ResultHandler<PayProcessResult> handler) {
        // Writes into the caller's object, so the orderId also ends up on the param that
        // BankCardFragment has stored in PayData.
        cardParam.orderId = orderId;
        execute(cardParam, handler);
    }

    /** 已绑定的卡付款 */
    public void payWithBindCard(String orderId, String cvv, String validDate, BankCardInfo bankCard, TradeInfo orderInfo,
            Boolean useSms, ResultHandler<PayProcessResult> handler) {
        BoundCardParam param = new BoundCardParam();
        param.orderId = orderId;
        param.uiBankCardId = bankCard.bankCardId;
        param.uiCvv2 = cvv;
        param.uiValidDate = validDate;
        // useSms is unboxed here, so a null Boolean throws NullPointerException before anything is
        // sent.
        param.uiUseSms = useSms.booleanValue();
        execute(param, handler);
    }

    /** “网银+”卡签约付款 */
    public void payWithWyCard(String orderId, int bankCardIndex, ResultHandler<PayProcessResult> handler) {
        WyCardParam param = new WyCardParam();
        param.orderId = orderId;
        param.wyBankCardIndex = bankCardIndex;
        execute(param, handler);
    }

    /** 短信验证与支付密码验证互换 */
    public void changeConfirmType(PayData payData, BankCardInfo bankCard, BankCardParam cardParam, TradeInfo orderInfo,
            ResultHandler<PayProcessResult> handler) {
        // Flips the verification method. If the current step is smsPayConfirm the new request sets
        // uiUseSms false. Any other step, including null, sets it true.
        boolean useSms = !ProcessCode.isSmsConfirm(payData.payInfo.processResDto.processCode);
        execute(stepParam(payData, bankCard, cardParam, orderInfo, useSms), handler);
    }

    /** 重新发送短信验证码 */
    public void sendSms(PayData payData, BankCardInfo bankCard, BankCardParam cardParam, TradeInfo orderInfo,
            ResultHandler<PayProcessResult> handler) {
        // Always sets uiUseSms true for the current payment source, which BankCardParam documents
        // as sending the SMS code.
        execute(stepParam(payData, bankCard, cardParam, orderInfo, true), handler);
    }

    /** 当前付款方式的请求，useSms选择验证方式 */
    private static RequestParam stepParam(PayData payData, BankCardInfo bankCard, BankCardParam cardParam,
            TradeInfo orderInfo, boolean useSms) {
        // Checked in this order. A WY bound card uses payData.bankCardIndex. Any other bound card
        // uses its id plus the cvv and validDate saved in payData. With no bound card, an existing
        // new-card param is reused. With neither, the merchant order is resubmitted.
        if (bankCard != null && "WY".equals(bankCard.bankCardSource)) {
            WyCardIndexParam param = new WyCardIndexParam();
            param.orderId = payData.orderId;
            param.wyBankCardIndex = payData.bankCardIndex;
            param.uiUseSms = useSms;
            return param;
        }
        if (bankCard != null) {
            BoundCardParam param = new BoundCardParam();
            param.orderId = payData.orderId;
            param.uiBankCardId = bankCard.bankCardId;
            param.uiCvv2 = payData.cvv;
            param.uiValidDate = payData.validDate;
            param.uiUseSms = useSms;
            return param;
        }
        if (cardParam != null) {
            // Changes the stored new-card param itself, so the chosen method stays on it for later
            // requests.
            cardParam.uiUseSms = useSms;
            return cardParam;
        }
        return merchantParam(orderInfo);
    }

    /** 确认付款：当前步骤为支付密码验证时用支付密码，否则用短信验证码 */
    public void confirmPay(String orderId, BankCardInfo bankCard, String cvv, String validDate, BankCardParam cardParam,
            ConfirmParam confirmParam, TradeInfo orderInfo, ResultHandler<?> handler) {
        PayParam param;
        // The step comes from the activity's payData, not from the arguments. Any step other than
        // payPwdPayConfirm, including null, falls back to an SMS request.
        if (ProcessCode.isPayPwdConfirm(activity.payData.payInfo.processResDto.processCode)) {
            PwdPayParam pwdParam = new PwdPayParam();
            pwdParam.payPwd = confirmParam.payPwd;
            param = pwdParam;
        } else {
            SmsPayParam smsParam = new SmsPayParam();
            smsParam.checkcode = confirmParam.checkcode;
            param = smsParam;
        }
        param.orderId = orderId;
        // At most one of uiBankCardId and cardParam is set. A bound card sends its id and drops
        // cardParam; without one, the given cardParam is sent.
        param.uiBankCardId = bankCard == null ? null : bankCard.bankCardId;
        param.uiCvv2 = cvv;
        param.uiValidDate = validDate;
        param.cardParam = bankCard == null ? cardParam : null;
        param.birthday = confirmParam.birthday;
        execute(param, handler);
    }

    /** 付款成功后设置支付密码 */
    public void setPayPwd(String orderId, String token, String payPwd, ResultHandler<?> handler) {
        SetPwdParam param = new SetPwdParam();
        param.orderId = orderId;
        param.token = token;
        param.payPwd = payPwd;
        execute(param, handler);
    }
}

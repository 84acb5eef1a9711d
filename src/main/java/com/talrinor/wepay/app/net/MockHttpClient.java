/*
 * Simulates a payment backend in the app: each request parameter is answered with a prebuilt
 * Result whose obj is a ProcessResponse, PayResultResponse or CardBinInfo, chosen by the
 * parameter's runtime type, and that Result goes to a callback. The constructor builds
 * per-instance fixtures, a supported-bank list and two bound cards, which the merchant and
 * bank-card branches hand out by reference. A mutable payState field picks the scenario inside
 * each branch. Most branches assign it just before testing it, but some leave it alone, so one
 * request's outcome can depend on the request handled before it. Two public methods hand the
 * request, this client and the callback to a started thread or an executed async task, and
 * readStream buffers an input stream into a byte array.
 */
package com.talrinor.wepay.app.net;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.talrinor.maframe.Result;
import com.talrinor.maframe.concurrent.Callbackable;
import com.talrinor.network.protocol.RequestParam;
import com.talrinor.wepay.kuang.model.BankInfo;
import com.talrinor.wepay.kuang.model.BindCardInfo;
import com.talrinor.wepay.kuang.model.CardBinInfo;
import com.talrinor.wepay.kuang.model.PayResultResponse;
import com.talrinor.wepay.kuang.model.ProcessInfo;
import com.talrinor.wepay.kuang.model.ProcessResponse;
import com.talrinor.wepay.kuang.param.BankCardParam;
import com.talrinor.wepay.kuang.param.BoundCardParam;
import com.talrinor.wepay.kuang.param.CardBinParam;
import com.talrinor.wepay.kuang.param.CardNumParam;
import com.talrinor.wepay.kuang.param.MerchantParam;
import com.talrinor.wepay.kuang.param.PayParam;
import com.talrinor.wepay.kuang.param.PwdPayParam;
import com.talrinor.wepay.kuang.param.SetPwdParam;
import com.talrinor.wepay.kuang.param.SmsPayParam;
import com.talrinor.wepay.kuang.param.WyCardIndexParam;
import com.talrinor.wepay.kuang.param.WyCardParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * The DefaultLocale lint suppression applies to the whole class. Each instance starts from the
 * same constructor-built fixtures, while payState persists across all calls made on that instance.
 */
@SuppressLint("DefaultLocale")
public final class MockHttpClient
{
    public static Map<String, Object> extras;
    /**
     * Scenario selector read and written by handleMockRequest. Branches assign -1, 0, 1 or 2, and
     * the last assigned value stays on the instance after the call returns.
     */
    int payState = 0;
    /**
     * Number of banks copied into bankInfoList. The constructor's arrays hold ten entries, so any
     * value from 0 to 10 stays in range, and 9 reads indices 0 through 8.
     */
    int bankCount = 9;
    ArrayList<BankInfo> bankInfoList = new ArrayList<BankInfo>();
    /**
     * Holds the two cards added in the constructor, with ids "0" and "1". The same list object is
     * placed in responses as userBindBankCardResDtoList, so a caller that modifies it changes
     * every later mock response.
     */
    ArrayList<BindCardInfo> bankCardList = new ArrayList<BindCardInfo>();
    ArrayList<BindCardInfo> boundCardList = new ArrayList<BindCardInfo>();

    public MockHttpClient()
    {
        // The six arrays are parallel: index i of each describes the same bank. An entry added to
        // one must be added to all of them at the same position.
        String[] mArrays = {"中国银行", "工商银行", "建设银行", "农业银行", "交通银行", "招商银行", "浦发银行", "中信银行", "华夏银行", "光大银行"};
        String[] mCodeArrays = {"BC", "ICBC", "CBC", "ABC", "CTB", "CMB", "DSB", "CITIC", "HXB", "SB"};
        // The credit and debit flags alternate, so each bank supports exactly one card type. For
        // example, index 0 (BC) is credit-only and needs CVV and valid date, index 4 (CTB) needs
        // only the valid date, and index 6 (DSB) needs only the CVV.
        boolean[] mSupportCreditCardArrays = {true, false, true, false, true, false, true, false, true, false};
        boolean[] mNeedCvvArrays = {true, false, true, false, false, false, true, false, false, false};
        boolean[] mNeedValidDateArrays = {true, false, true, false, true, false, false, false, false, false};
        boolean[] mSupportDebitCardArrays = {false, true, false, true, false, true, false, true, false, true};
        for (int i = 0; i < bankCount; i++)
        {
            BankInfo bankInfo = new BankInfo();
            bankInfo.bankName = mArrays[i];
            // Rank is the loop index as a string, "0" for the first bank through "8" for the ninth
            // when bankCount is 9.
            bankInfo.rank = String.valueOf(i);
            bankInfo.bankCodeEn = mCodeArrays[i];
            // Every bank gets the same logo URL, service number and agreement URL. Only the
            // array-driven fields differ between banks.
            String logoUrl = "http://pic1.ooopic.com/00/86/32/01bOOOPIC9c.jpg";
            bankInfo.bankLogo = logoUrl;
            String tel = "95555";
            bankInfo.bankServiceTel = tel;
            bankInfo.supportCredit = mSupportCreditCardArrays[i];
            bankInfo.creditNeedCvv = mNeedCvvArrays[i];
            bankInfo.creditNeedValid = mNeedValidDateArrays[i];
            bankInfo.supportDebit = mSupportDebitCardArrays[i];
            String cardUrl = "http://www.sohu.com";
            bankInfo.creditCardAgreementUrl = cardUrl;

            bankInfoList.add(bankInfo);
        }
        // The first card is a debit card with source "WY" that needs no extra data. The second is
        // a credit card from "JD" that asks for both CVV completion and a validity update, so the
        // UI gets one card of each kind.
        BindCardInfo bankCard = new BindCardInfo();
        // The locals tail, name, type, id and src are reassigned for the second card. Each value
        // has already been stored in the first card's fields, so the reassignment does not alter
        // the first card.
        String tail = "9239";
        bankCard.bankCardNum4 = tail;
        String name = "中国工商银行";
        bankCard.bankName = name;
        String type = "DEBIT";
        bankCard.bankCardType = type;
        String id = "0";
        bankCard.bankCardId = id;
        bankCard.needCompleteCVV = false;
        bankCard.needUpdateValid = false;
        String src = "WY";
        bankCard.bankCardSource = src;
        bankCardList.add(bankCard);
        BindCardInfo bankCard1 = new BindCardInfo();
        tail = "8888";
        bankCard1.bankCardNum4 = tail;
        name = "中国招商银行";
        bankCard1.bankName = name;
        type = "CREDIT";
        bankCard1.bankCardType = type;
        bankCard1.needCompleteCVV = true;
        bankCard1.needUpdateValid = true;
        id = "1";
        bankCard1.bankCardId = id;
        src = "JD";
        bankCard1.bankCardSource = src;
        bankCardList.add(bankCard1);
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, then returns the total byte count. Neither
     * stream is closed here, and an IOException from either side propagates after a partial copy.
     */
    private static long copyStream(InputStream input, OutputStream output) throws IOException
    {
        byte[] buffer = new byte[4096];
        long count = 0L;
        int n = 0;
        while (-1 != (n = input.read(buffer)))
        {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Builds a canned response for the given request and hands it to the callback.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void handleMockRequest(MockHttpClient client, RequestParam param, Callbackable callbackable)
    {
        // No branch changes code from 0. The scenario outcome is carried instead in the
        // processCode or errorFlag of result.obj.
        Result result = new Result();
        result.code = 0;
        // Logs the request as JSON with a fresh Gson, or a placeholder text when param is null. A
        // null param matches none of the instanceof tests below, so obj stays null and the
        // callback still fires.
        Log.d("MockAsyncHttpClient", "mock request:" + (param == null ? "mock请求数据为空" : new Gson().toJson(param)));
        // The instanceof tests run in order and only the first match executes. If one parameter
        // class extends another listed here, the earlier test wins.
        if (param instanceof MerchantParam)
        {
            MerchantParam merchantParam = (MerchantParam) param;
            result.message = "";
            ProcessResponse response = new ProcessResponse();
            ProcessInfo info = new ProcessInfo();
            response.processResDto = info;
            response.supportBankInfoResDtoList = client.bankInfoList;
            // The three identifier checks run in sequence and each can overwrite the last. A token
            // sets selectBankCard with the bound cards. A pin then changes the short name and sets
            // bankCardId "2". A user id finally replaces only processCode with smsPayConfirm and
            // keeps the other fields already set.
            if (!TextUtils.isEmpty(merchantParam.merchantToken))
            {
                info.processCode = "selectBankCard";
                info.merchantShortName = "京东";
                response.userBindBankCardResDtoList = client.bankCardList;
            }
            if (!TextUtils.isEmpty(merchantParam.merchantJdPin))
            {
                client.payState = 0;
                if (client.payState == 0)
                {
                    info.processCode = "selectBankCard";
                    info.merchantShortName = "京东pin";
                    info.bankCardMessage = null;
                    info.mobileMessage = null;
                    info.needInputBirthday = false;
                    info.canUsePayPwd = false;
                    response.userBindBankCardResDtoList = client.bankCardList;
                    info.bankCardId = "2";
                }
            }
            if (!TextUtils.isEmpty(merchantParam.merchantUserId))
            {
                info.processCode = "smsPayConfirm";
            }
            // With no token, pin or user id, payState is forced to 0, so the answer is
            // inputCardAndMobile without a bound-card list. After that assignment, the else block
            // and the payState == 1 block cannot run.
            if (TextUtils.isEmpty(merchantParam.merchantToken) && TextUtils.isEmpty(merchantParam.merchantJdPin)
                    && TextUtils.isEmpty(merchantParam.merchantUserId))
            {
                client.payState = 0;
                if (client.payState == 0)
                {
                    info.processCode = "inputCardAndMobile";
                    info.merchantShortName = "京东";
                    info.bankCardMessage = null;
                    info.mobileMessage = null;
                    info.needInputBirthday = false;
                    info.canUsePayPwd = false;
                }
                else
                {
                    response.userBindBankCardResDtoList = client.bankCardList;
                }
                if (client.payState == 1)
                {
                    info.processCode = "selectBankCard";
                    info.merchantShortName = "京东";
                    info.bankCardId = "1";
                }
            }
            // These checks see payState as it stands after the blocks above. A request carrying
            // only a token or a user id does not reset it. So if the previous call was a
            // WyCardParam, which leaves -1, this response becomes signFail; a value of -2 would
            // instead give the result step with bankCardId "0".
            if (client.payState == -1)
            {
                markSignFail(info);
            }
            if (client.payState == -2)
            {
                info.processCode = "result";
                info.bankCardMessage = null;
                info.mobileMessage = null;
                info.needInputBirthday = false;
                info.canUsePayPwd = false;
                info.bankCardId = "0";
            }
            // supportBankInfoResDtoList is set to the client's bank list whatever identifiers the
            // request carries.
            result.obj = response;
        }
        else if (param instanceof BankCardParam)
        {
            BankCardParam cardParam = (BankCardParam) param;
            if (TextUtils.isEmpty(cardParam.uiCardHolderMobile))
            {
                result.message = "error: mobile is empty";
            }
            result.message = "";
            ProcessResponse response = new ProcessResponse();
            ProcessInfo info = new ProcessInfo();
            response.processResDto = info;
            // The card-bin object carries the submitted card number and is attached to the
            // response only in the non-SMS path.
            CardBinInfo cardBin = new CardBinInfo();
            cardBin.bankcardNum = cardParam.uiBankCardNum;
            // The SMS path needs uiBankCardNum to have at least four characters, because
            // substring(length - 4) throws StringIndexOutOfBoundsException on a shorter number.
            // For example, "6222001234567890" puts "7890" into bankCardMessage.
            if (cardParam.uiUseSms)
            {
                client.payState = 0;
                if (client.payState == 0)
                {
                    info.processCode = "smsPayConfirm";
                    info.bankCardMessage = "使用中国银行储蓄卡(index"
                            + cardParam.uiBankCardNum.substring(cardParam.uiBankCardNum.length() - 4) + ")付款,";
                    info.mobileMessage = "（手机尾号1234）";
                    info.needInputBirthday = false;
                    info.canUsePayPwd = true;
                }
            }
            else
            {
                // Setting payState to 1 makes the card bin report bank code BC with type CREDIT.
                // It is then reset to 0, so the step returned is inputBankCardInfo, asking for the
                // birthday with a preset holder name and ID number. This branch always leaves
                // payState at 0.
                client.payState = 1;
                int state = client.payState;
                if (state == 0)
                {
                    cardBin.bankCodeEn = "BC";
                    cardBin.bankCardType = "DEBIT";
                }
                else if (state == 1)
                {
                    cardBin.bankCodeEn = "BC";
                    cardBin.bankCardType = "CREDIT";
                }
                else if (state == 2)
                {
                    cardBin.bankCodeEn = "ICBC";
                    cardBin.bankCardType = "DEBIT";
                }
                else if (state == 3)
                {
                    cardBin.bankCodeEn = "ABC";
                    cardBin.bankCardType = "CREDIT";
                }
                response.bankCardBinResDto = cardBin;
                client.payState = 0;
                if (client.payState == 0)
                {
                    info.processCode = "inputBankCardInfo";
                    info.bankCardMessage = null;
                    info.mobileMessage = null;
                    info.needInputBirthday = true;
                    info.canUsePayPwd = true;
                    info.securityCardHolderIdCard = "110101199001010000";
                    info.securityCardHolderName = "张三";
                }
                if (client.payState == 1)
                {
                    info.processCode = "smsPayConfirm";
                    info.bankCardMessage = "使用中国银行储蓄卡(1234)付款，";
                    info.mobileMessage = "（手机尾号1234）";
                    info.needInputBirthday = true;
                    info.canUsePayPwd = true;
                    response.userBindBankCardResDtoList = client.bankCardList;
                    info.bankCardId = "0";
                }
            }
            if (client.payState == -1)
            {
                markSignFail(info);
            }
            result.obj = response;
        }
        else if (param instanceof WyCardParam)
        {
            // Assigning -1 sends every WyCardParam to markSignFail. The -1 stays on the client
            // afterwards and affects later merchant requests that do not reset payState.
            client.payState = -1;
            WyCardParam wyCardParam = (WyCardParam) param;
            result.message = "";
            ProcessResponse response = new ProcessResponse();
            ProcessInfo info = new ProcessInfo();
            response.processResDto = info;
            if (client.payState == 0)
            {
                info.processCode = "smsPayConfirm";
                info.bankCardMessage = "使用中国银行储蓄卡(index" + wyCardParam.wyBankCardIndex + ")付款,";
                info.mobileMessage = "（手机尾号1234）";
                info.needInputBirthday = false;
                info.canUsePayPwd = false;
            }
            if (client.payState == -1)
            {
                markSignFail(info);
            }
            result.obj = response;
        }
        else if (param instanceof BoundCardParam)
        {
            BoundCardParam boundCardParam = (BoundCardParam) param;
            result.message = "";
            ProcessResponse response = new ProcessResponse();
            ProcessInfo info = new ProcessInfo();
            response.processResDto = info;
            // Both paths answer smsPayConfirm with the card id embedded in bankCardMessage, and
            // both leave payState at 0. They differ only in flags: the SMS path asks no birthday
            // and disallows the pay password, while the other path requires the birthday and
            // allows it.
            if (boundCardParam.uiUseSms)
            {
                client.payState = 0;
                if (client.payState == 0)
                {
                    info.processCode = "smsPayConfirm";
                    info.bankCardMessage = "使用中国银行储蓄卡(index" + boundCardParam.uiBankCardId + ")付款,";
                    info.mobileMessage = "（手机尾号1234）";
                    info.needInputBirthday = false;
                    info.canUsePayPwd = false;
                }
                if (client.payState == -1)
                {
                    markSignFail(info);
                }
            }
            else
            {
                client.payState = 0;
                int state = client.payState;
                if (state == 0)
                {
                    info.processCode = "smsPayConfirm";
                    info.bankCardMessage = "使用中国银行储蓄卡(index" + boundCardParam.uiBankCardId + ")付款,";
                    info.mobileMessage = "（手机尾号1234）";
                    info.needInputBirthday = true;
                    info.canUsePayPwd = true;
                }
                else if (state == -1)
                {
                    markSignFail(info);
                }
            }
            result.obj = response;
        }
        else if (param instanceof WyCardIndexParam)
        {
            WyCardIndexParam indexParam = (WyCardIndexParam) param;
            // The answer is smsPayConfirm with the index in the message, no birthday and the pay
            // password allowed. payState ends at 0.
            client.payState = 0;
            result.message = "";
            ProcessResponse response = new ProcessResponse();
            ProcessInfo info = new ProcessInfo();
            response.processResDto = info;
            if (client.payState == 0)
            {
                info.processCode = "smsPayConfirm";
                info.bankCardMessage = "使用中国银行储蓄卡(index" + indexParam.wyBankCardIndex + ")付款,";
                info.mobileMessage = "（手机尾号1234）";
                info.needInputBirthday = false;
                info.canUsePayPwd = true;
            }
            if (client.payState == -1)
            {
                markSignFail(info);
            }
            result.obj = response;
        }
        else if (param instanceof CardNumParam)
        {
            // Both paths take the last four characters of uiBankCardNum, so it must have at least
            // four. result.message is set only in the non-SMS path; in the SMS path it keeps
            // whatever value a new Result starts with.
            CardNumParam cardNumParam = (CardNumParam) param;
            ProcessResponse response = new ProcessResponse();
            ProcessInfo info = new ProcessInfo();
            response.processResDto = info;
            if (!cardNumParam.uiUseSms)
            {
                result.message = "";
                // With payState fixed at 0, the chain yields smsPayConfirm that requires the
                // birthday and disallows the pay password. In the chain, 1 changes the mobile
                // tail, 2 gives payPwdPayConfirm, 3 and 4 give SMS confirmation without the pay
                // password, 5 and 6 give it with the pay password, and 7 gives inputBankCardInfo.
                client.payState = 0;
                int state = client.payState;
                if (state == 0)
                {
                    info.processCode = "smsPayConfirm";
                    info.bankCardMessage = "使用中国银行储蓄卡("
                            + cardNumParam.uiBankCardNum.substring(cardNumParam.uiBankCardNum.length() - 4) + ")付款,";
                    info.mobileMessage = "（手机尾号1234）";
                    info.needInputBirthday = true;
                    info.canUsePayPwd = false;
                }
                else if (state == 1)
                {
                    info.processCode = "smsPayConfirm";
                    info.bankCardMessage = "使用中国银行储蓄卡("
                            + cardNumParam.uiBankCardNum.substring(cardNumParam.uiBankCardNum.length() - 4) + ")付款,";
                    info.mobileMessage = "（手机尾号2234）";
                    info.needInputBirthday = false;
                    info.canUsePayPwd = true;
                }
                else if (state == 2)
                {
                    info.processCode = "payPwdPayConfirm";
                    info.bankCardMessage = "使用中国银行储蓄卡(1234)付款，";
                    info.mobileMessage = null;
                    info.needInputBirthday = false;
                    info.canUsePayPwd = true;
                    info.bankCardId = "0";
                }
                else if (state == 3 || state == 4)
                {
                    info.processCode = "smsPayConfirm";
                    info.bankCardMessage = "使用中国银行储蓄卡(1234)付款，";
                    info.mobileMessage = "（手机尾号1234）";
                    info.needInputBirthday = false;
                    info.canUsePayPwd = false;
                    info.bankCardId = "0";
                }
                else if (state == 5 || state == 6)
                {
                    info.processCode = "smsPayConfirm";
                    info.bankCardMessage = "使用中国银行储蓄卡(1234)付款，";
                    info.mobileMessage = "（手机尾号1234）";
                    info.needInputBirthday = false;
                    info.canUsePayPwd = true;
                    info.bankCardId = "0";
                }
                else if (state == 7)
                {
                    info.processCode = "inputBankCardInfo";
                    info.bankCardMessage = null;
                    info.mobileMessage = null;
                    info.needInputBirthday = false;
                    info.canUsePayPwd = false;
                    info.bankCardId = "0";
                }
                // Unlike markSignFail, this sign-fail shape keeps the card suffix and a mobile
                // tail, leaves bankCardId untouched, and uses its own failure message.
                if (client.payState == -1)
                {
                    info.processCode = "signFail";
                    info.bankCardMessage = "使用中国银行储蓄卡("
                            + cardNumParam.uiBankCardNum.substring(cardNumParam.uiBankCardNum.length() - 4) + ")付款,";
                    info.mobileMessage = "（手机尾号3234）";
                    info.needInputBirthday = false;
                    info.canUsePayPwd = false;
                    info.signFailMessage = "签约失败了啦！！！";
                }
            }
            else
            {
                // The SMS path gives smsPayConfirm with the card suffix after "index", no birthday
                // and the pay password allowed.
                client.payState = 0;
                if (client.payState == 0)
                {
                    info.processCode = "smsPayConfirm";
                    info.bankCardMessage = "使用中国银行储蓄卡(index"
                            + cardNumParam.uiBankCardNum.substring(cardNumParam.uiBankCardNum.length() - 4) + ")付款,";
                    info.mobileMessage = "（手机尾号1234）";
                    info.needInputBirthday = false;
                    info.canUsePayPwd = true;
                }
                if (client.payState == -1)
                {
                    markSignFail(info);
                }
            }
            result.obj = response;
        }
        else if (param instanceof PayParam || param instanceof SmsPayParam || param instanceof PwdPayParam)
        {
            // The three payment parameter types share one outcome table. With payState set to 0,
            // the answer is paySuccess with a token, a suggestion message and canSetPayPwd true.
            // In the table, -1 maps to payFail, and -2, -3 and -4 map to payError with errorFlag
            // smsError, payPwdError or birthError.
            client.payState = 0;
            result.message = "";
            PayResultResponse payResult = new PayResultResponse();
            ProcessInfo info = new ProcessInfo();
            payResult.processResDto = info;
            int state = client.payState;
            if (state == 0)
            {
                info.processCode = "paySuccess";
                info.token = "33334444";
                info.payResultTitle = "付款成功！";
                info.payResultMessage = "我们强烈建议您设置“网银+”支付密码，再次支付无需短信验证，以节约您的时间";
                info.canSetPayPwd = true;
            }
            else if (state == 1)
            {
                info.processCode = "paySuccess";
                info.token = "33334444";
                info.payResultTitle = "付款成功！";
                info.payResultMessage = null;
                info.canSetPayPwd = false;
            }
            if (client.payState == -1)
            {
                info.processCode = "payFail";
                info.token = null;
                info.payResultTitle = "付款失败！";
                info.payResultMessage = null;
                info.canSetPayPwd = false;
            }
            if (client.payState == -2)
            {
                info.processCode = "payError";
                info.token = null;
                info.payResultTitle = "付款失败！";
                info.payResultMessage = null;
                info.canSetPayPwd = true;
                info.errorFlag = "smsError";
            }
            if (client.payState == -3)
            {
                info.processCode = "payError";
                info.token = null;
                info.payResultTitle = null;
                info.payResultMessage = null;
                info.canSetPayPwd = true;
                info.errorFlag = "payPwdError";
            }
            if (client.payState == -4)
            {
                info.processCode = "payError";
                info.token = null;
                info.payResultTitle = null;
                info.payResultMessage = null;
                info.canSetPayPwd = true;
                info.errorFlag = "birthError";
            }
            result.obj = payResult;
        }
        else if (param instanceof CardBinParam)
        {
            // payState 2 selects ICBC with type "DC". This branch uses "DC" and "CC" where the
            // BankCardParam branch uses "DEBIT" and "CREDIT". The empty CardBinInfo first put in
            // obj is replaced at the end, where obj would be null only for payState -1. payState
            // stays 2 afterwards.
            client.payState = 2;
            result.obj = new CardBinInfo();
            result.message = "";
            CardBinInfo cardBin = new CardBinInfo();
            int state = client.payState;
            if (state == 0)
            {
                cardBin.bankCodeEn = "BC";
                cardBin.bankCardType = "DC";
            }
            else if (state == 1)
            {
                cardBin.bankCodeEn = "BC";
                cardBin.bankCardType = "CC";
            }
            else if (state == 2)
            {
                cardBin.bankCodeEn = "ICBC";
                cardBin.bankCardType = "DC";
            }
            else if (state == 3)
            {
                cardBin.bankCodeEn = "ABC";
                cardBin.bankCardType = "CC";
            }
            result.obj = client.payState == -1 ? null : cardBin;
        }
        else if (param instanceof SetPwdParam)
        {
            // payState 1 selects setPwdFail with a failure title and reason, and payState stays 1
            // afterwards. The fields are written through setPwdResult.processResDto, which this
            // branch never assigns, so PayResultResponse must supply a ProcessInfo on
            // construction. The empty PayResultResponse put in obj first is replaced at the end.
            client.payState = 1;
            result.obj = new PayResultResponse();
            result.message = "";
            PayResultResponse setPwdResult = new PayResultResponse();
            int state = client.payState;
            if (state == 0)
            {
                setPwdResult.processResDto.processCode = "setPwdSuccess";
                setPwdResult.processResDto.token = null;
                setPwdResult.processResDto.payResultTitle = "设置成功！";
                setPwdResult.processResDto.payResultMessage = "下次可以通过支付密码直接完成付款。\n您的\"网银+\" 账户（银行预留手机号）为：138****0000";
            }
            else if (state == 1)
            {
                setPwdResult.processResDto.processCode = "setPwdFail";
                setPwdResult.processResDto.token = null;
                setPwdResult.processResDto.payResultTitle = "设置失败";
                setPwdResult.processResDto.payResultMessage = "失败原因：大概是密码格式不对！";
            }
            result.obj = setPwdResult;
        }
        // Logs the response as JSON, or a placeholder when obj is null. The callback is then
        // invoked once per call, on the thread that called this method.
        Log.d("MockAsyncHttpClient", "mock response:"
                + (result.obj == null ? "mock返回数据为空" : new Gson().toJson((Object) result.obj)));
        callbackable.callback(result);
    }

    /**
     * Shared sign-fail shape: clears both messages and both flags, sets a fixed failure text and
     * sets bankCardId "0". Fields not touched here, such as merchantShortName set earlier by the
     * merchant branch, keep their values.
     */
    private static void markSignFail(ProcessInfo info)
    {
        info.processCode = "signFail";
        info.bankCardMessage = null;
        info.mobileMessage = null;
        info.needInputBirthday = false;
        info.canUsePayPwd = false;
        info.signFailMessage = "签约失败啦！！签约失败啦！！";
        info.bankCardId = "0";
    }

    /**
     * Reads the whole stream into memory up to end of stream and returns the bytes; an empty
     * stream yields a zero-length array. The input is not closed here, so the caller must close
     * it.
     */
    public static byte[] readStream(InputStream input) throws IOException
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copyStream(input, output);
        return output.toByteArray();
    }

    public final void requestAsync(RequestParam requestParam,
                                   Callbackable<String> callbackable)
    {
        // Returns at once. Each call creates and starts a new DelayedCertThread, which is given
        // this client, the parameter and the callback.
        DelayedCertThread delayedCertThread = new DelayedCertThread(this, requestParam, callbackable);
        delayedCertThread.start();
    }

    public final <DataType> void requestWithResult(RequestParam requestParam,
                                                   Callbackable<Result<DataType>> callbackable)
    {
        // Returns at once after creating a new CallbackAsyncTask with this client, the parameter
        // and the callback. execute receives a one-element array holding an empty string.
        CallbackAsyncTask callbackAsyncTask = new CallbackAsyncTask(this, requestParam, callbackable);
        callbackAsyncTask.execute(new String[]{""});
    }
}

/*
 * Server answer for payment steps. It is kept as shared page state and refreshed in place by
 * update.
 */
package com.talrinor.wepay.kuang.model;

import java.util.ArrayList;

/**
 * 付款流程的应答：当前步骤、支持的银行、已绑定的银行卡、卡bin信息
 */
public class PayProcessResult {
    public ProcessInfo processResDto;
    public ArrayList<BankInfo> supportBankInfoResDtoList;
    public ArrayList<BindCardInfo> userBindBankCardResDtoList;
    public CardBinInfo bankCardBinResDto;

    /**
     * 用新的应答更新当前数据；keepLists为true时，新应答中没有的列表保留原值
     */
    public void update(PayProcessResult result, boolean keepLists) {
        // The step always takes the new value, even when that value is null.
        processResDto = result.processResDto;
        // With keepLists false every field is replaced. With true, a null in the new answer keeps
        // the old value. For example, a confirm answer without a card list leaves the bound-card
        // list intact.
        if (!keepLists || result.supportBankInfoResDtoList != null)
            supportBankInfoResDtoList = result.supportBankInfoResDtoList;
        if (!keepLists || result.userBindBankCardResDtoList != null)
            userBindBankCardResDtoList = result.userBindBankCardResDtoList;
        if (!keepLists || result.bankCardBinResDto != null)
            bankCardBinResDto = result.bankCardBinResDto;
    }
}

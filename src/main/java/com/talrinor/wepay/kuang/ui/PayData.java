/*
 * Mutable holder for one payment, shared by the activity and its pages. WePayActivity fills the
 * order fields, and the pages read and write the rest.
 */
package com.talrinor.wepay.kuang.ui;

import com.talrinor.wepay.TradeInfo;
import com.talrinor.wepay.kuang.model.ConfirmParam;
import com.talrinor.wepay.kuang.model.PayProcessResult;
import com.talrinor.wepay.kuang.model.PayResultResponse;
import com.talrinor.wepay.kuang.param.BankCardParam;

/**
 * 一次付款中各页面共用的数据
 */
public final class PayData {
    public TradeInfo orderInfo;
    public String orderId;
    public String trackDimension;
    /** 服务器返回的当前步骤、银行列表、已绑定的卡 */
    public PayProcessResult payInfo = new PayProcessResult();
    public String payType;
    /** 使用的已绑定卡在userBindBankCardResDtoList中的位置，-1为新卡 */
    public int bankCardIndex = -1;
    /** 新卡信息，使用已绑定卡时为null */
    public BankCardParam cardParam;
    public String cvv;
    public String validDate;
    public ConfirmParam confirmParam = new ConfirmParam();
    /**
     * Set to true by WePayActivity.showProcess each time a confirm step opens.
     */
    public boolean needRefreshCheckCode;
    /** 付款结果 */
    public PayResultResponse payResult;
}

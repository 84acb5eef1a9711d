package com.talrinor.wepay.kuang.param;

import com.talrinor.network.protocol.RequestParam;

/**
 * 新卡付款：卡号和手机号
 */
public class CardNumParam extends RequestParam {
    public String orderId;
    public String uiBankCardNum;
    public String uiCardHolderMobile;
    /** true: 短信验证, false: 支付密码验证 */
    public boolean uiUseSms;
}

package com.talrinor.wepay.app.protocol;

import com.talrinor.network.protocol.RequestParam;

/**
 * 不加密、不签名发送的请求参数
 */
public class PlainRequestParam extends RequestParam {
}

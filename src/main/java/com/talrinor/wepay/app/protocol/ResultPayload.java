package com.talrinor.wepay.app.protocol;

/**
 * 加密的应答数据
 */
public class ResultPayload {
}

package com.talrinor.wepay.kuang.model;

/**
 * 付款流程请求的应答，即PayProcessResult
 */
public class ProcessResponse extends PayProcessResult {
}

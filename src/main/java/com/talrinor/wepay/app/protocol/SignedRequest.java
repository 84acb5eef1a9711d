/*
 * Holds the two strings sent as an encrypted, signed request body.
 */
package com.talrinor.wepay.app.protocol;

/**
 * 加密签名后的请求：data为3DES加密的请求参数（hex），sdkInternalSign为其MD5的RSA签名（Base64）
 */
public class SignedRequest {
    public String data;
    public String sdkInternalSign;
}

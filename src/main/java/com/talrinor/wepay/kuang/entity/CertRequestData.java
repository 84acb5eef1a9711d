/*
 * Decrypted certificate answer: an update flag and the certificate text.
 */
package com.talrinor.wepay.kuang.entity;

/**
 * 证书应答解密后的内容
 */
public class CertRequestData {
    public boolean isNeedUpdate;
    public String certificate;
}

/*
 * Raw certificate answer holding an encrypted key and an encrypted payload.
 */
package com.talrinor.wepay.kuang.entity;

/**
 * 证书应答：desKey为RSA加密的3DES密钥（Base64），certificateData为3DES加密的CertRequestData（hex）
 */
public class CertResponseData {
    public String desKey;
    public String certificateData;
}

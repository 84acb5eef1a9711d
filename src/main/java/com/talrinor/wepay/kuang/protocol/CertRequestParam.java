/*
 * Certificate download request carrying the MD5 of any cached certificate.
 */
package com.talrinor.wepay.kuang.protocol;

import com.talrinor.network.protocol.RequestParam;

/**
 * 下载SSL证书；sdkCertificateMD5为已缓存证书的MD5，无缓存时为空
 */
public class CertRequestParam extends RequestParam {
    public String sdkCertificateMD5;
}

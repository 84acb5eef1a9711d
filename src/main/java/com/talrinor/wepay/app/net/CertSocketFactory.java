/*
 * Builds an Apache HTTP SSL socket factory whose trust store holds exactly one X.509 certificate.
 * The certificate arrives as encoded bytes and is stored under the alias "wepay".
 */
package com.talrinor.wepay.app.net;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

/**
 * 只信任服务器下发的证书的SSL连接
 */
@SuppressWarnings("deprecation")
final class CertSocketFactory extends SSLSocketFactory {

    CertSocketFactory(byte[] certificate) throws Exception {
        super(trustStore(certificate));
    }

    private static KeyStore trustStore(byte[] certificate) throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null arguments creates an empty store. setCertificateEntry throws on a
        // KeyStore that has not been loaded.
        store.load(null, null);
        store.setCertificateEntry("wepay", CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(certificate)));
        return store;
    }
}

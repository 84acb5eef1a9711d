/*
 * Builds a mock certificate-download response on its own thread after a one-second pause and
 * passes it to the callback. For a CertRequestParam, an empty sdkCertificateMD5 sets
 * mockClient.payState to 0 and sends the raw crt resource with isNeedUpdate true; otherwise
 * payState is 1 and no certificate is sent. The certificate data is 3DES-encrypted with
 * Des3Util.DEFAULT_KEY, and that key is RSA-encrypted with the private key from RsaUtil.initKey(),
 * which is kept in MockHttpClient.extras. Both go into a JSON envelope with resultCode 0.
 */
package com.talrinor.wepay.app.net;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.talrinor.maframe.concurrent.Callbackable;
import com.talrinor.network.protocol.RequestParam;
import com.talrinor.wepay.R;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.kuang.entity.CertRequestData;
import com.talrinor.wepay.kuang.entity.CertResponseData;
import com.talrinor.wepay.kuang.protocol.CertRequestParam;

import java.io.IOException;
import java.io.InputStream;

import talrinor.app.server.util.Des3Util;
import talrinor.app.server.util.RsaUtil;

final class DelayedCertThread extends Thread {
        DelayedCertThread(MockHttpClient mockClient, RequestParam requestParam, Callbackable callback) {
            this.mockClient = mockClient;
            this.requestParam = requestParam;
            this.callback = callback;
        }

        @Override
        public final void run() {
            super.run();
            try {
                Thread.sleep(1000);
                Object responseObject = null;
                // Any other request type leaves responseObject null, and the callback then
                // receives null.
                if (requestParam instanceof CertRequestParam) {
                    // 0: 证书尚未下载, 1: 证书已下载
                    if (TextUtils.isEmpty(((CertRequestParam) requestParam).sdkCertificateMD5))
                        mockClient.payState = 0;
                    else
                        mockClient.payState = 1;
                    CertResponseData rspData = new CertResponseData();
                    CertRequestData certData = new CertRequestData();
                    if (mockClient.payState == 0) {
                        InputStream inputStream = AppEnvironment.sAppContext.getResources().openRawResource(R.raw.crt);
                        byte[] bytes = null;
                        certData.isNeedUpdate = true;
                        {
                            try {
                                bytes = MockHttpClient.readStream(inputStream);
                                // responseObject briefly holds the bytes only to mark that the
                                // read succeeded; after an IOException isNeedUpdate stays true but
                                // no certificate is set.
                                responseObject = bytes;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (responseObject != null) {
                                // The bytes are decoded with the platform default charset.
                                String cert = new String(bytes);
                                certData.certificate = cert;
                            }
                        }
                    } else if (mockClient.payState == 1) {
                        certData.isNeedUpdate = false;
                        certData.certificate = null;
                    }

                    byte[] key = Des3Util.DEFAULT_KEY;
                    // Every certificate request replaces MockHttpClient.extras, so the key
                    // material stored there always belongs to the latest response.
                    MockHttpClient.extras = RsaUtil.initKey();
                    rspData.desKey = Base64.encodeToString(RsaUtil.encryptByPrivateKey(key, RsaUtil.getPrivateKey(MockHttpClient.extras)), Base64.DEFAULT);

                    String crtDESdata = Des3Util.encrypt2HexString(key, new Gson().toJson(certData));
                    rspData.certificateData = crtDESdata;
                    // resultData carries the Gson JSON of rspData unquoted, so it is nested as an
                    // object in the envelope.
                    String responseString = String.format("{\"resultData\":%s,\"resultMsg\":\"12345\",\"resultCode\":0}", new Gson().toJson(rspData));
                    responseObject = responseString;
                }
                // An exception anywhere above, including an interrupted sleep, is only printed,
                // and then the callback is never called.
                if (null != callback)
                    callback.callback(responseObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final MockHttpClient mockClient;
        private final RequestParam requestParam;
        private final Callbackable callback;
    }

/*
 * Runs the certificate step before paying: load sends a hash of the cached certificate, and
 * callback decodes the answer. callback stores a newer certificate when told to, installs the
 * cached one as the SSL certificate and then runs next on the UI thread. next runs even when the
 * response is missing or decoding fails, so the flow always continues.
 */
package com.talrinor.wepay.app.net;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.talrinor.maframe.concurrent.Callbackable;
import com.talrinor.maframe.concurrent.ThreadUncaughtExceptionHanlder;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.kuang.entity.CertRequestData;
import com.talrinor.wepay.kuang.entity.CertResponseData;
import com.talrinor.wepay.kuang.protocol.CertRequestParam;

import talrinor.app.server.util.Des3Util;
import talrinor.app.server.util.Md5Util;
import talrinor.app.server.util.RsaUtil;

/**
 * 付款前的证书步骤：把已缓存证书的MD5发给服务器，有新证书时下载并缓存，
 * 然后用证书建立SSL连接，之后在主线程继续下一步
 */
public final class CertLoader implements Callbackable<String> {
    private static final String PREFS = "wepay";
    private static final String KEY_CERTIFICATE = "certificate";

    private final Activity activity;
    private final Runnable next;

    private CertLoader(Activity activity, Runnable next) {
        this.activity = activity;
        this.next = next;
    }

    public static void load(Activity activity, Runnable next) {
        CertRequestParam param = new CertRequestParam();
        String certificate = prefs(activity).getString(KEY_CERTIFICATE, null);
        // The request carries the lowercase 32-character MD5 of the cached text; with nothing
        // cached, no hash is computed.
        param.sdkCertificateMD5 = certificate == null ? "" : Md5Util.md5Lower32("", certificate, "");
        new SdkNetClient(activity).rawPayExecute(param, new CertLoader(activity, next));
    }

    private static SharedPreferences prefs(Activity activity) {
        // The application context keeps the preference file independent of this activity; mode 0
        // is private.
        return activity.getApplicationContext().getSharedPreferences(PREFS, 0);
    }

    /** 应答：{"resultData":{"desKey":…,"certificateData":…},"resultMsg":…,"resultCode":0} */
    @Override
    public void callback(String response) {
        try {
            if (response != null) {
                CertResponseData data = new Gson().fromJson(
                        JsonParser.parseString(response).getAsJsonObject().get("resultData"), CertResponseData.class);
                // 模拟服务器每次生成新的密钥对，真实服务器的公钥与请求签名用的相同
                String publicKey = AppEnvironment.mockEnabled ? RsaUtil.getPublicKey(MockHttpClient.extras) : SdkNetClient.public_key;
                // desKey is Base64-decoded and RSA-decrypted with the public key into the
                // triple-DES key that turns the hex certificateData into a CertRequestData.
                byte[] key = RsaUtil.decryptByPublicKey(Base64.decode(data.desKey, Base64.DEFAULT), publicKey);
                CertRequestData certData = new Gson().fromJson(Des3Util.decryptHexString(key, data.certificateData), CertRequestData.class);
                // commit writes synchronously, so the read below already sees a new certificate.
                if (certData.isNeedUpdate)
                    prefs(activity).edit().putString(KEY_CERTIFICATE, certData.certificate).commit();
                // The cached certificate is installed even without an update, so an earlier
                // download is reused.
                String certificate = prefs(activity).getString(KEY_CERTIFICATE, null);
                if (certificate != null)
                    SdkNetClient.setSslCertificate(certificate.getBytes("UTF-8"));
            }
        } catch (Exception e) {
            // Parsing and decryption failures go to this handler instead of escaping, so the next
            // step below still runs.
            new ThreadUncaughtExceptionHanlder().uncaughtException(e);
        }
        activity.runOnUiThread(next);
    }
}

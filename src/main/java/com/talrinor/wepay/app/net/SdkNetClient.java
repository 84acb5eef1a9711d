/*
 * Routes the SDK's payment requests through NetClient or through a mock client. Every payExecute
 * and rawPayExecute calls requestParam.encrypt() before dispatching. Typed async requests that are
 * not CacheRequestParam go through ProtocolTask, which wraps non-plain params in a SignedRequest:
 * the Gson JSON is 3DES-encrypted to hex, and that hex is signed by signRequest. When
 * AppEnvironment.mockEnabled is true, one lazily created MockHttpClient in tunnel serves requests
 * instead of the network.
 */
package com.talrinor.wepay.app.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talrinor.maframe.Result;
import com.talrinor.maframe.TypedResult;
import com.talrinor.maframe.concurrent.Callbackable;
import com.talrinor.maframe.concurrent.ThreadUncaughtExceptionHanlder;
import com.talrinor.network.NetClient;
import com.talrinor.network.protocol.CacheRequestParam;
import com.talrinor.network.protocol.Request;
import com.talrinor.network.protocol.RequestParam;
import com.talrinor.wepay.app.protocol.PlainRequestParam;
import com.talrinor.wepay.app.protocol.ResultPayload;
import com.talrinor.wepay.app.protocol.SignedRequest;
import com.talrinor.wepay.app.AppEnvironment;

import sun.misc.BASE64Encoder;

import talrinor.app.server.util.Des3Util;
import talrinor.app.server.util.Md5Util;
import talrinor.app.server.util.RsaUtil;

public final class SdkNetClient extends NetClient {

    static {
        // Runs at class load, so ImageCache and with it sAppContext must be ready before
        // SdkNetClient is first used.
        imageCache = ImageCache.getInstance();
    }

    public SdkNetClient() {
        super();
    }

    public SdkNetClient(Context context) {
        super(context);
    }

    // RSA公钥
    static final String public_key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCuIPL0dTw6lB2fj627xzIqr" +
            "73CrLjZ4n+1KtROdLNbvPKJhHbS+x0qO3c3QDcsJG+tVQ23xiIgz6Ma8ZVk1Byrz5" +
            "/nV8yydEjFngvVEgR/txra5itVBShudqBL/jSK/AoV24cPRMx30NG371va7JtLMbP" +
            "Tn3YnLp3c41TOOBiqGQIDAQAB";

    /**
     * Signs with the Base64 RSA public key held in public_key: Md5Util.md5Lower32 digests the
     * data, the digest's UTF-8 bytes are RSA-encrypted with that key, and the result is
     * Base64-encoded.
     */
    public static String signRequest(String postDataEncode) {
        String md5Encode = Md5Util.md5Lower32("", postDataEncode, "");

        // Stays "" if any step throws, so the request goes out with an empty sign rather than
        // failing.
        String rsaEncode = "";
        try {
            byte[] bPlain = md5Encode.getBytes("UTF-8");
            byte[] bEncode = RsaUtil.encryptByPublicKey(bPlain, public_key);
            // sun.misc.BASE64Encoder breaks long output into lines, so the sign may contain line
            // separators.
            BASE64Encoder base64 = new BASE64Encoder();
            rsaEncode = base64.encode(bEncode);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rsaEncode;
    }

    /**
     * Installs a CertSocketFactory built from the given certificate bytes on the shared
     * asyncClient; if that throws, the exception goes to ThreadUncaughtExceptionHanlder and the
     * previous factory remains.
     */
    public static void setSslCertificate(byte[] certificate) {
        try {
            Context applicationContext = AppEnvironment.sAppContext;
            CertSocketFactory factory = new CertSocketFactory(certificate);
            asyncClient.setSSLSocketFactory(factory);
        } catch (Exception makeFailed) {
            new ThreadUncaughtExceptionHanlder().uncaughtException(makeFailed);
        }
    }

    private static String encryptDes3(String postData) {
        String encryptData;
        // Empty or null input gives null, while an encryption failure gives "", so callers can see
        // two different empty results.
        if (TextUtils.isEmpty(postData))
            return null;
        try {
            encryptData = Des3Util.encrypt2HexString(Des3Util.DEFAULT_KEY, postData);
        } catch (Exception e) {
            encryptData = "";
            e.printStackTrace();
        }
        return encryptData;
    }

    @Override
    public final <DataType, MessageType> TypedResult<DataType, MessageType> payExecute(RequestParam requestParam) {
        // encrypt() runs before any dispatch in every execute path of this class.
        requestParam.encrypt();
        TypedResult<DataType, MessageType> result = super.payExecute(requestParam);
        if (null != result.obj) {
            if (result.obj instanceof ResultPayload) {
                Object data = result.obj;
            }
        }
        return result;
    }

    @Override
    public final <DataType, MessageType> void payExecute(RequestParam requestParam,
            Callbackable<Result<DataType>> responseCallback) {
        requestParam.encrypt();
        // Non-cache params always take ProtocolTask, whose execute checks mock mode itself; cache
        // params go to the mock client or the base class directly.
        if (!(requestParam instanceof CacheRequestParam)) {
            TypedProtocolTask<DataType, MessageType> tagTask = new ProtocolTask<DataType, MessageType>(mContext,
                    requestParam, responseCallback);
            tagTask.execute();
        }
        else if (AppEnvironment.mockEnabled) {
            // tunnel is static, so one MockHttpClient is created on first use and shared by all
            // instances.
            if (tunnel == null)
                tunnel = new MockHttpClient();
            tunnel.requestWithResult(requestParam, responseCallback);
        }
        else
            super.payExecute(requestParam, responseCallback);
    }

    @Override
    public final void rawPayExecute(RequestParam requestParam, Callbackable<String> responseCallback) {
        requestParam.encrypt();
        if (AppEnvironment.mockEnabled) {
            if (tunnel == null)
                tunnel = new MockHttpClient();
            // Raw string responses use requestAsync, whereas typed ones use requestWithResult.
            tunnel.requestAsync(requestParam, responseCallback);
        }
        else
            super.rawPayExecute(requestParam, responseCallback);
    }

    static final class ProtocolTask<DataType, MessageType> extends NetClient.TypedProtocolTask<DataType, MessageType> {

        public ProtocolTask(Context context, RequestParam requestParam, Callbackable<Result<DataType>> responseCallback) {
            super(context, requestParam, responseCallback);
        }

        @Override
        protected final Request buildRequest() {
            // PlainRequestParam is sent as the base class builds it, without encryption or
            // signing.
            if (requestParam instanceof PlainRequestParam)
                return super.buildRequest();
            else {
                SignedRequest signedRequest = new SignedRequest();
                // The whole param object is serialized with Gson before encryption, so every field
                // Gson sees ends up in the encrypted data.
                String signedRequestData = encryptDes3(new Gson().toJson(requestParam));
                signedRequest.data = signedRequestData;
                String sdkInternalSign = null;
                // Any exception here leaves sdkInternalSign null; signRequest itself already
                // returns "" on internal failure.
                try {
                    sdkInternalSign = signRequest(signedRequestData);
                } catch (Exception e) {
                }
                signedRequest.sdkInternalSign = sdkInternalSign;
                // payProtocol builds the outgoing request from both the original param and the
                // signed wrapper.
                return payProtocol.buildRequest(requestParam, signedRequest);
            }

        }


        @Override
        protected final ProtocolResponseHandler<DataType, MessageType> getResponseHandler() {
            // A new handler per call, tied to this task and its callback.
            return new ResponseHandler(this, requestParam, responseCallback);
        }

        @Override
        public final void execute() {
            // This mock check is repeated here, so typed requests dispatched by payExecute also
            // honor mock mode.
            if (AppEnvironment.mockEnabled) {
                if (tunnel == null)
                    tunnel = new MockHttpClient();
                tunnel.requestWithResult(requestParam, responseCallback);
            }
            else
                super.execute();
        }

    }

    private static MockHttpClient tunnel;
}

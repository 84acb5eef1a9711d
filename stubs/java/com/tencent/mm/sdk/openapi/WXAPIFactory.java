/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), written from the app's calls: the factory
 * of IWXAPI and the stand-in for the WeChat app behind it. WeChat is not rebuilt: the stand-in
 * counts as installed and answers each request plainly, the way WeChat answers an app. On a later
 * message it starts <package>.wxapi.WXEntryActivity (login and share) or
 * <package>.wxapi.WXPayEntryActivity (pay) with the answer in the Intent; that activity hands the
 * Intent to handleIntent, which calls its onResp.
 *
 * Answers: login ERR_OK with the code "standin-wx-code"; share ERR_OK; pay ERR_USER_CANCEL (not
 * paid). Test hooks (only tests call them; each sets the answer to the next request of its kind,
 * then the default is back):
 *   WXAPIFactory.answerNextLogin(errCode, code)   e.g. (BaseResp.ErrCode.ERR_USER_CANCEL, null)
 *   WXAPIFactory.answerNextShare(errCode)
 *   WXAPIFactory.answerNextPay(BaseResp.ErrCode.ERR_OK)   the only way a pay is answered as paid
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;

import standin.sdk.SdkReplies;

public final class WXAPIFactory {

    private static final String LOGIN_CODE = "standin-wx-code";
    private static final String EXTRA_KIND = "standin.wx.kind";
    private static final String EXTRA_ERR_CODE = "standin.wx.errCode";
    private static final String EXTRA_CODE = "standin.wx.code";
    private static final String KIND_AUTH = "auth";

    private static int loginErrCode = BaseResp.ErrCode.ERR_OK;
    private static String loginCode = LOGIN_CODE;
    private static int shareErrCode = BaseResp.ErrCode.ERR_OK;
    private static int payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

    private WXAPIFactory() {
    }

    /** Keeps the context untouched: the app calls this from field initialisers. */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWeChat(context);
    }

    /**
     * appId and checkSignature are ignored here, as in the two-argument form.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWeChat(context);
    }

    /** Test hook: the answer to the next login request. */
    public static void answerNextLogin(int errCode, String code) {
        loginErrCode = errCode;
        loginCode = code;
    }

    /** Test hook: the answer to the next share request. */
    public static void answerNextShare(int errCode) {
        shareErrCode = errCode;
    }

    /** Test hook: the answer to the next pay request (ERR_OK = paid). */
    public static void answerNextPay(int errCode) {
        payErrCode = errCode;
    }

    private static final class StandInWeChat implements IWXAPI {
        private final Context context;

        StandInWeChat(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        /**
         * Always true in this stub; WeChat's SDK checks the device for the WeChat app.
         */
        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        /**
         * No WeChat is opened: the preset answer goes straight to the app's own entry activity,
         * and the request's transaction and state are not echoed back as WeChat does.
         */
        @Override
        public boolean sendReq(BaseReq req) {
            Intent answer = new Intent();
            String entry = "WXEntryActivity";
            int errCode;
            if (req instanceof SendAuth.Req) {
                errCode = loginErrCode;
                answer.putExtra(EXTRA_KIND, KIND_AUTH);
                if (errCode == BaseResp.ErrCode.ERR_OK) {
                    answer.putExtra(EXTRA_CODE, loginCode);
                }
                loginErrCode = BaseResp.ErrCode.ERR_OK;
                loginCode = LOGIN_CODE;
            } else if (req instanceof SendMessageToWX.Req) {
                errCode = shareErrCode;
                shareErrCode = BaseResp.ErrCode.ERR_OK;
            } else if (req instanceof PayReq) {
                entry = "WXPayEntryActivity";
                errCode = payErrCode;
                payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            } else {
                return false;
            }
            answer.putExtra(EXTRA_ERR_CODE, errCode);
            String pkg = context.getPackageName();
            answer.setClassName(pkg, pkg + ".wxapi." + entry);
            answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            SdkReplies.startActivity(context.getApplicationContext(), answer);
            return true;
        }

        /**
         * Reads only this stub's own extras, so an Intent sent by the real WeChat app gives false
         * here.
         */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp;
            if (KIND_AUTH.equals(intent.getStringExtra(EXTRA_KIND))) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                resp = auth;
            } else {
                resp = new BaseResp();
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            handler.onResp(resp);
            return true;
        }
    }
}

/*
 * Runs the WeChat SDK round trip for both login and web page sharing, chosen by the "isWXLogin"
 * extra. Login sends a SendAuth request and, on success, stores the returned code in
 * CoachState.wxAuthCode. Sharing fills title, text and URL from string resources or a ShareBean,
 * downloads the app logo on a TaskExecutor thread, and hands it to shareHandler, which calls
 * shareWebpage. WeChat's reply arrives through onNewIntent, which passes it to onResp; a
 * successful share by an online, free coach goes on to requestCoupon. onRestart closes the screen
 * if no reply came within two seconds.
 */
package cn.ralledor.phone.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.Logger;
import cn.ralledor.phone.app.util.TaskExecutor;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.festicity.bean.ShareBean;
import cn.ralledor.phone.coach.festicity.net.FestivityApi;
import cn.ralledor.phone.coach.festicity.ui.SuccessSharedActivity;

import com.ta.a.b;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.net.URL;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    @b
    private Button btn_wexinshare_quan;
    @b
    private Button btn_wexinshare_friend;
    @b
    private View ll_share_to;
    private String title;
    private boolean isWXLogin;
    /**
     * Static, so one IWXAPI is created and registered on the first init and reused by later
     * instances and by the static shareWebpage, which needs init to have run first.
     */
    private static IWXAPI wxapi;
    private LoadingDialogHelper progressDialog;
    private FestivityApi lotteryServer;
    private Bitmap bmp = null;
    /**
     * WeChat scene for the share: -1 means none chosen yet, 0 a chat with a friend, 1 the Moments
     * timeline; init shares at once only when it is not -1.
     */
    private int sso = -1;
    private String weixinsh;
    /**
     * Replaced by the ShareBean URL for a "buySucess" share; requestCoupon reads its last path
     * segment.
     */
    private String shareURL=CoachUrls.apiHost;
    /**
     * Set by onResp; onRestart reads it to decide whether to close the screen.
     */
    private boolean isHaveResult =false;//判断微信是否获取到分享结果。
    private boolean isFriend =false;//判断是否是发送给朋友的微信分享
    private String weixinExtra = "shareputong";
    private static final int WEIXIN = 188;
    /**
     * Created with no Looper argument, so messages run on the main thread that constructs the
     * activity; the logo download posts WEIXIN here from its worker thread.
     */
    Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message data) {
            if (data.what == WEIXIN) {
                System.out.println("shareURl_share:" + shareURL);
                // Thumbnail size is 120 by 120; bmp is the logo just stored by the download, and
                // sso the scene set by init or a share button.
                shareWebpage(shareURL, title, weixinsh, bmp, 120, 120, sso);
                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss("微信分享...");
                    } catch (Exception e) {
                        Logger.error("WXEntryActivity", e.toString());
                    }
    
                }
            }
        }
    };

    @Override
    public void onReq(BaseReq arg0) {
        Logger.error("WXEntryActivity","onReq:"+arg0.transaction);
        Logger.error("WXEntryActivity","onReq:"+arg0.toString());
    }

    @Override
    public void onResp(BaseResp arg0) {
        Logger.error("WXEntryActivity","onResp:"+arg0.errCode);
        // Set before branching, so any reply, success or not, stops onRestart from closing the
        // screen on its own.
        isHaveResult =true;
        if (isWXLogin) {
            System.out.println("微信登录onResp");
            // Every login outcome clears isWXLogin and finishes; only ERR_OK stores a code, and
            // the cast to SendAuth.Resp relies on this being a login reply.
            switch (arg0.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // 保存微信登录返回的code
                CoachState.wxAuthCode = ((SendAuth.Resp) arg0).code;
                isWXLogin = false;
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:// 取消登录
                MyApplication.showToast("取消登陆");
                isWXLogin = false;
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                MyApplication.showToast("登陆失败");
                isWXLogin = false;
                finish();
                break;
            default:
                MyApplication.showToast("登陆失败!");
                isWXLogin = false;
                finish();
                break;
            }
        } else {
            System.out.println("微信分享onResp");
            switch (arg0.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                MyApplication.showToast("分享成功");
                // The red packet is requested only when CoachState is both online and free. Otherwise
                // the screen is finished straight away.
                if (CoachState.isOnline && CoachState.isFree) {
                    requestCoupon();
                } else {
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:// 取消分享
                MyApplication.showToast("分享被取消");
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                MyApplication.showToast("分享失败");
                finish();
                break;
            default:
                MyApplication.showToast("分享失败!");
                finish();
                break;
            }
        }

    }

    @Override
    public void init() {
        Intent intent = getIntent();
        // Defaults to false, so an intent without the extra takes the share branch.
        isWXLogin = intent.getBooleanExtra("isWXLogin", false);
        if (wxapi == null) {
            wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
            wxapi.registerApp("YOUR_WECHAT_APP_ID");
        }
        if (isWXLogin) { // 微信登陆
            System.out.println("微信登录执行了");
            // 发送消息
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            // The reply comes back through onNewIntent and onResp, not from sendReq.
            wxapi.sendReq(req);
        } else { // 微信分享
            System.out.println("微信分享执行了");

            lotteryServer = new FestivityApi();
            progressDialog = new LoadingDialogHelper(this, lotteryServer);

            weixinsh = "http://www.coachtickets.example" + "网上也可以订汽车票了！Android客户端："
                    + CoachUrls.imageHost + "public/phoneClient/CoachClient.apk";
     
            weixinsh = getString(R.string.share_content);
            title = getString(R.string.share_title);
            // The "weixinfen" extra picks the mode; a null or unknown value matches no branch, so
            // ll_share_to stays as it is and sso stays -1, so nothing is sent.
            weixinExtra = intent.getStringExtra("weixinfen");
            if ("buySucess".equals(weixinExtra)) {
                // 购票成功后微信分享
                String flag = intent.getStringExtra("weixinshare");
                ShareBean shareBean = (ShareBean) intent.getSerializableExtra("shareactivity");
                // A missing bean is replaced by an empty one so the getters below can be called;
                // its values are used as they come.
                if (shareBean == null) {
                    shareBean = new ShareBean();
                }
                title = shareBean.getTitle();
                weixinsh = shareBean.getContent();
                shareURL = shareBean.getShareurl();
                System.out.println("shareURl_get:" + shareURL);
                // Only "friend" sends to a single chat (scene 0); any other flag, including null,
                // posts to Moments (scene 1).
                if ("friend".equals(flag)) {
                    isFriend=true;
                    sso = 0;
                } else {
                    sso = 1;
                }

            } else if ("pushMsg".equals(weixinExtra)) {
                // 推送消息分享
                setTitleBarIcons("微信分享", R.drawable.back, 0);
                // 0 is View.VISIBLE; this shows the two share buttons so the user picks the scene.
                ll_share_to.setVisibility(0);
                // The notification text goes in front of the resource share text.
                weixinsh = intent.getStringExtra("weixintongzhi") + weixinsh;

            } else if ("shareputong".equals(weixinExtra)) {
                // 普通方式分享
                setTitleBarIcons("微信分享", R.drawable.back, 0);
                ll_share_to.setVisibility(0);
            }

            // Only the "buySucess" path sets sso during init, so only it shares without waiting
            // for a button.
            if (sso != -1) {
                progressDialog.show("微信分享...");
                fetchLogoAndShare();
            }
        }

    }

    @Override
    public void setListenerAction(View v) {
        // The pressed button sets the scene; any other view leaves sso unchanged and the download
        // below still runs.
        switch (v.getId()) {
        case R.id.btn_wexinshare_quan:// 分享到朋友圈
            sso = 1;
            break;
        case R.id.btn_wexinshare_friend:// 分享给朋友
            sso = 0;
            break;

        default:
            break;
        }
        // 获取应用logo
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {

                String imageurl = CoachUrls.apiHost
                        + "public/www/images/logo.png";
                try {
                    // A stream that does not decode leaves bmp null, and shareWebpage then sends
                    // no thumbnail; network errors go to the catch.
                    bmp = BitmapFactory.decodeStream((new URL(imageurl)).openStream());
                    Message msg = Message.obtain();
                    msg.obj = bmp;
                    msg.what = WEIXIN;
                    shareHandler.sendMessage(msg);

                } catch (Exception e) {
                    MyApplication.showToast("微信获取应用图标失败");
                    onRightButtonClick(rightButton);
                    e.printStackTrace();

                }

            }
        });

    }

    /**
     * Description: 获取应用图标，并进行分享
     */
    private void fetchLogoAndShare() {
        // 获取应用logo
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String imageurl = CoachUrls.apiHost
                        + "public/www/images/logo.png";
                try {
                    bmp = BitmapFactory.decodeStream((new URL(imageurl))
                            .openStream());
                    Message msg = Message.obtain();
                    msg.obj = bmp;
                    msg.what = WEIXIN;
                    shareHandler.sendMessage(msg);
                } catch (Exception e) {
                    MyApplication.showToast("微信获取应用图标失败");
                    e.printStackTrace();
                    onRightButtonClick(rightButton);
                }

            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in line with the newest intent; handleIntent then calls onReq
        // or onResp on this activity.
        setIntent(intent);
        wxapi.handleIntent(intent, this);
    }

    /**
     * Description: 设置网页分享
     */
    public static void shareWebpage(String url, String title, String text,
            Bitmap thumbBmp, int thumbHeight, int thumbWidth, int sso) {
        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = text;
        if (thumbBmp != null) {
            byte[] thumb = compressThumb(thumbBmp, false, thumbHeight,
                    thumbWidth);
            msg.thumbData = thumb;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Current time in milliseconds serves as the transaction id, which BaseResp carries back
        // in its transaction field.
        req.transaction = "" + System.currentTimeMillis();
        req.message = msg;
        // Scene comes straight from sso: 0 for a friend chat, 1 for Moments.
        req.scene = sso;
        wxapi.sendReq(req);
    }

    /**
     * Description:压缩图片
     */
    private static byte[] compressThumb(Bitmap image, boolean recycle,
            int thumbWidth, int thumbHeight) {

        Bitmap thumbBmp = Bitmap.createBitmap(thumbWidth, thumbHeight,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(thumbBmp);
        float fWidth = 0.0f;
        float fHeight = 0.0f;
        // Uses the shorter side so the source is the largest square from the top-left corner, e.g.
        // a 300 by 200 logo gives a 200 by 200 source drawn into the 120 by 120 target.
        if (image.getHeight() > image.getWidth()) {
            fWidth = image.getWidth();
            fHeight = image.getWidth();
        } else {
            fWidth = image.getHeight();
            fHeight = image.getHeight();
        }

        Rect rect = new Rect(0, 0, (int) fWidth, (int) fHeight);
        Rect rect1 = new Rect(0, 0, thumbWidth, thumbHeight);
        canvas.drawBitmap(image, rect, rect1, null);

        // The caller here passes false, so the downloaded logo bitmap is not recycled.
        if (recycle)
            image.recycle();

        // 设置输出流
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // JPEG at quality 100; the thumbnail bitmap is recycled once its bytes are in the stream.
        thumbBmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        thumbBmp.recycle();
        byte[] result = output.toByteArray();
        // The bytes are already copied out, so a close failure only logs and toasts, and the
        // result is still returned.
        try {
            output.close();
        } catch (Exception e) {
            Logger.info("WXEntryActivity", e.getMessage());
            e.printStackTrace();
            MyApplication.showToast("处理图片失败！");
        }
        return result;
    }

    /**
     * Description: 赠送红包
     */
    private void requestCoupon() {
        // onResp already required isFree, so this adds the isLoaded check; either one false skips
        // the red packet.
        if (!CoachState.isFree || !CoachState.isLoaded) {
            onRightButtonClick(rightButton);
            return;
        }
        // Keeps only the text after the last slash, e.g. ".../share/abc123" gives "abc123"; with
        // no slash, lastIndexOf gives -1 and the whole URL is kept.
        String shareurl = shareURL.substring(shareURL.lastIndexOf("/") + 1, shareURL.length());
        lotteryServer.fetchRedPacket(shareurl,new TypedHandler() {
            
            @Override
            protected void onResult(Object obj) {
                // 红包信息
               handleCouponSuccess((String) obj);
            }
            
            @Override
            protected void onStatusMessage(String tip) {
                progressDialog.show(tip);
            }
            
            @Override
            protected void onDataMessage(String tip) {
                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss(tip);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onRightButtonClick(rightButton);
                    }
                }
            }

            @Override
            protected void onStringResult(String message) {
                // A string result is a message to show, followed by the same exit as the other
                // failure paths.
                MyApplication.showToast(message);
                onRightButtonClick(rightButton);
            }

            @Override
            protected void onOtherMessage(Message msg) {

            }
            
            /**
             * Description: 处理成功消息
             */
            protected void handleCouponSuccess(String sMsg) {
                Logger.info("WXEntryActivity", "handleSuccessMessage:" + sMsg);
                // The red packet text goes to SuccessSharedActivity as "coupon", and this screen
                // finishes.
                Intent intent = new Intent(WXEntryActivity.this, SuccessSharedActivity.class);
                intent.putExtra("coupon", sMsg);
                startActivity(intent);
                finish();
            }
        });
        
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(isWXLogin){
            // In login mode stateCode doubles on each resume and the screen closes when it is
            // even, e.g. 1 stays open and becomes 2, then the next resume finishes and it becomes
            // 4; a value of 0 closes on every resume.
            if(CoachState.stateCode%2==0){
                finish();
            }
            CoachState.stateCode+=CoachState.stateCode;
        }
    
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Waits two seconds, with ticks that do nothing, before checking, so onResp has time to
        // arrive after the user comes back.
        new CountDownTimer(2000, 1000) {
            
            @Override
            public void onTick(long millisUntilFinished) {
                
                
            }
            
            @Override
            public void onFinish() {
                
                if(!isWXLogin){
                    Logger.info("WXEntryActivity", "onRestart:isFriend="+isFriend+" isHaveResult="+isHaveResult );
                    // Only in share mode: if onResp has not run by then, the screen closes.
                    if(!isHaveResult){
                        System.out.println("未获取到分享结果");
                        finish();
                    }
                }
            }
        }.start();
    
    }
    
    
    

}

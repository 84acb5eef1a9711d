/*
 * Shows an unpaid coach-ticket order and counts down the time the order is held, then passes the
 * order on to be paid or cancelled. init reads the Orders and pay-way list from the launching
 * Intent. showOrderInfo fills the summary and starts the countdown, and init then asks the server
 * for a service-fee tip and, when coupons are enabled, for the member's coupons. The coupon amount
 * lives in the shared CoachState.discount, which onResume and the delete button subtract from or
 * restore to the total shown in acture_price. Server replies reach OrderPayResultHandler, which
 * opens PayResultActivity with a Return code, starts a payment SDK, or goes home. Confirming a
 * cancel, or the timer running out, cancels the order on the server.
 */
package cn.ralledor.phone.coach.order.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.bean.WayOfPay;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.festicity.bean.Coupon;
import cn.ralledor.phone.coach.festicity.net.FestivityApi;
import cn.ralledor.phone.coach.order.api.OrderPayService;
import cn.ralledor.phone.coach.order.bean.Orders;
import cn.ralledor.phone.coach.order.callback.OrderPayResultHandler;
import cn.ralledor.phone.coach.order.view.TipDialog;
import cn.ralledor.phone.coach.ticket.ui.SearchSchedulerActivity;
import cn.ralledor.phone.net.PreferencesStore;
import cn.ralledor.phone.payment.SecurePayer;
import cn.ralledor.phone.ui.HomeGroupActivity;
import cn.ralledor.phone.user.bean.VipUser;
import cn.ralledor.phone.user.ui.MyCouponActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ta.a.b;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is kept in fields, and the server callbacks read it after init has set it, so init
 * must finish before any reply arrives.
 */
public class PayActivity extends BaseActivity {
    /**
     * Order from the Intent extra "Orders"; each result screen receives this same object in its
     * own "Orders" extra.
     */
    private Orders orders;//订单实体类
    @b
    private TextView tv_banci;//班次信息
    private TextView tv_order_ID;//订单号
    private TextView tv_start;//始发站
    private TextView tv_end;//终站
    private TextView tv_bus_start_week;//发车日期
    private TextView tv_bus_start_time;
    /**
     * Holds the amount due as text in "0.00" form; the pay button parses this text back to a
     * number, so whatever is written here must stay parseable.
     */
    private TextView acture_price;//前一页面传来的总费用
    private TextView tv_price;
    private TextView tv_handling_charge;//手续
    private TextView tv_baoxianfei;//保险费
    private VipUser user;
    private PreferencesStore config;
    private LoadingDialogHelper dialog;
    /**
     * Started in showOrderInfo. Each handler that finishes this screen cancels it first, so
     * onFinish cannot cancel the order on the server after the user has moved on.
     */
    private CountDownTimer downTime;//用于计算倒计时
    private CountDownTimer downTimeTrac;
    /**
     * Hold time of the order in seconds, read from getExpiretime and multiplied by 1000 for the
     * timer.
     */
    private long time;
    private OrderPayService server;
    private TextView tv_timeCount;//倒计时时长
    /**
     * Selects the branch in onQueryResult: 0 UnionPay, 1 SecurePayer, 6 WeChat; -1 matches no
     * case, so a query result starts no payment.
     */
    private int payType = -1;
    @b
    private RadioGroup rg;
    private RelativeLayout rl_coupon_layout;//优惠劵布局
    private TextView tv_couponprice1;//优惠劵金额1
    private TextView tv_couponprice2;//优惠劵金额2
    private TextView tv_wukeyong;//优惠劵状态
    private ImageView img_coupon_jiantou;//优惠劵的箭头
    private LinearLayout linear_youhuiquanxuanze;//选择优惠劵所在的布局
    private RelativeLayout ll_paycontent3;
    private View view_youhuiquanxuanze;
    private TextView tv_xuanze;
    private TipDialog tipDialog;
    private TipDialog tipDialogPay;
    private String tipStr;
    /**
     * Two-decimal money format, created in showOrderInfo; code that formats amounts with it needs
     * that method to have run first.
     */
    private DecimalFormat df;

    private TextView tv_shoudandijian;//收单抵减
    private RelativeLayout relat_shoudandijian; //收单抵减布局

    @b
    LinearLayout selectCouponLayout;
    /**
     * Coupons parsed from the coupon JSON; loadCoupons scans them for one that is still usable.
     */
    private List<Coupon> cp;
    @b
    private ImageButton img_btn_deletecoupon;
    @b
    private Button btn_pay;//确认支付
    @b
    private Button cancel_btn_pay;//取消支付
    /**
     * Raw coupon JSON as the server sent it, handed to MyCouponActivity as the "lists" extra when
     * it is not empty.
     */
    @b
    private String jsResult = null;
    @b
    private TextView tv_pay_tishi_address;
    @b
    private TextView tv_pay_tishi_way;
    @b
    private TextView tv_pay_tishi_time;
    private TextView tv_pay_tishi_specialline;
    private TextView tv_shouxufeit_tip;//手续费提示语

    /**
     * Order of steps matters: config and user are set before showOrderInfo reads preferences, and
     * the two server requests come last, so their callbacks find the views already filled.
     */
    @Override
    public void init() {
        setTitleBarTexts(getString(R.string.title_immediate_pay), "", "取消", 0, 0);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        config = MyApplication.initDbHelper();
        user = config.a(VipUser.class);
        server = new OrderPayService();
        dialog = new LoadingDialogHelper(this, server);
        dialog.setCancelable(false);
        Intent intent = getIntent();
        orders = (Orders) intent.getSerializableExtra("Orders");
        // The pay-way list is not read here, only forwarded unchanged to OrderPaySelectedActivity
        // by the pay button.
        wayOfPay_list = (ArrayList<WayOfPay>) intent.getSerializableExtra("WayOfPaylist");
        showOrderInfo();//显示订单信息
        CoachState.flagAj = false;
        loadServiceFee(orders);
        loadCoupons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A coupon chosen in MyCouponActivity shows with its delete button and comes off the
        // amount due; img_btn_deletecoupon puts it back.
        if (CoachState.discount != 0) {
            rl_coupon_layout.setVisibility(View.VISIBLE);
            tv_couponprice2.setText(df.format(CoachState.discount));
            // Amount due is the order total minus the coupon; for example total "50" with discount
            // 5.0 shows "45.00".
            acture_price.setText(df.format(Float.valueOf(orders.getTotalprice()) - CoachState.discount));
        }
    }

    /**
     * 获取会员的优惠券：有未过期、未使用的优惠券时才可以选择
     */
    private void loadCoupons() {
        // With coupons turned off no request is made; showOrderInfo has already hidden the coupon
        // rows and left the selector disabled.
        if (!CoachState.isLoaded) {
            return;
        }
        new FestivityApi().fetchCoupons(user.getUserid(), new TypedHandler<String>() {

            @Override
            protected void onStatusMessage(String msg) {

            }

            @Override
            protected void onDataMessage(String msg) {

            }

            @Override
            protected void onStringResult(String msg) {

            }

            @Override
            protected void onOtherMessage(Message msg) {

            }

            @Override
            protected void onResult(String result) {
                jsResult = result;
                // Gson turns the JSON array into Coupon objects. The first coupon with isouttime 0
                // and status 0 enables the selector, turns its label black and hides the "none
                // usable" text, then the loop stops. With an empty list, or no such coupon, the
                // row stays disabled.
                cp = new Gson().fromJson(result, new TypeToken<List<Coupon>>() {
                }.getType());
                for (Coupon coupon : cp) {
                    if (coupon.getIsouttime() == 0 && coupon.getStatus() == 0) {
                        selectCouponLayout.setEnabled(true);
                        tv_xuanze.setTextColor(getResources().getColor(R.color.black_text));
                        tv_wukeyong.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private long createTime = System.currentTimeMillis();


    /**
     * Pay ways from the Intent extra "WayOfPaylist".
     */
    private ArrayList<WayOfPay> wayOfPay_list;

    //显示订单信息
    private void showOrderInfo() {
        // Fills the order summary, the pick-up tips and the coupon row, starts the hold countdown
        // and sets the initial amount due. It runs once, from init.
        tv_banci.setText(formatString(R.string.tv_banci_, orders.getSchedulecode()));//班次信息
        tv_order_ID.setText(orders.getOrderno());//订单号
        tv_start.getPaint().setFakeBoldText(true);
        tv_end.getPaint().setFakeBoldText(true);
        tv_start.setText(orders.getDepartname());//始发站
        tv_end.setText(orders.getReachname());//终站

        String weekday = getWeekday(orders.getDepartdate());
        tv_bus_start_week.setText(weekday);

        String tempStr2;
        String temp2 = orders.getDeparttime();
        // A departure time longer than five characters loses the part after its last colon, so
        // "08:30:00" shows as "08:30"; "08:30" is kept as it is.
        if (temp2.length() > 5) {
            tempStr2 = temp2.substring(0, temp2.lastIndexOf(":"));
        } else {
            tempStr2 = temp2;
        }
        tv_bus_start_time.setText(formatString(R.string.tv_bus_start_time_pay, orders.getDepartdate(), tempStr2));

        df = new DecimalFormat("0.00");
        tv_price.setText(orders.getPrice());
        tv_handling_charge.setText(orders.getServiceprice());
        tv_baoxianfei.setText(orders.getPremium());

        df.format(CoachState.discount);
        tv_couponprice2.setText(df.format(CoachState.discount));//更新优惠劵
        // The deduction row is shown unless isEffective is exactly "false"; any other value, null
        // included, shows getAmount in two decimals, so "3" becomes "3.00".
        if (!("false".equals(orders.isEffective))) {
            tv_shoudandijian.setText(df.format(Double.parseDouble(orders.getAmount())));//收单抵减
        } else {
            tv_shoudandijian.setText("0.00");//显示0
            relat_shoudandijian.setVisibility(View.GONE);//收单抵减隐藏
        }
        //取票方式、地点与时间
        String arriveName = config.getString("myTakewaysval", "");
        String arriveLat = config.getString("myTakeposition", "");
        String gettickettime = config.getString("myGettickettime", "");

        if (TextUtils.isEmpty(gettickettime) || "null".equals(gettickettime)) {
            gettickettime = "1";
        }

        tv_pay_tishi_time.setText(String.format(
                getString(R.string.pay_activity_bottom_tip_time), gettickettime));

        if (TextUtils.isEmpty(arriveLat) || "null".equals(arriveLat)) {
            tv_pay_tishi_address.setText(String.format(
                    getString(R.string.pay_activity_bottom_tip_address), "--"));
        } else {
            tv_pay_tishi_address.setText(String.format(
                    getString(R.string.pay_activity_bottom_tip_address), arriveLat));

        }

        if (TextUtils.isEmpty(arriveName) || "null".equals(arriveName)) {
            tv_pay_tishi_way.setText(String.format(
                    getString(R.string.pay_activity_bottom_tip_way), "--"));
        } else {
            tv_pay_tishi_way.setText(String.format(
                    getString(R.string.pay_activity_bottom_tip_way), arriveName));
        }

        // The selector is looked up and given this activity as its click listener only when it is
        // still null.
        if (selectCouponLayout == null) {
            selectCouponLayout = (LinearLayout) this.findViewById(R.id.img_btn_selectcoupon);
            selectCouponLayout.setOnClickListener(this);
        }

        // Starts disabled and grey, with the "none usable" text shown; only loadCoupons enables
        // it, once a usable coupon arrives.
        selectCouponLayout.setEnabled(false);
        tv_xuanze.setTextColor(getResources().getColor(R.color.gray_text));
        img_coupon_jiantou.setBackgroundResource(R.drawable.homepage_home_jiatou);
        tv_wukeyong.setVisibility(View.VISIBLE);

        //true是显示优惠劵布局
        if (!CoachState.isLoaded) {
            linear_youhuiquanxuanze.setVisibility(View.GONE);
            view_youhuiquanxuanze.setVisibility(View.GONE);
            ll_paycontent3.setVisibility(View.GONE);
        }

        // The hold time is in seconds, so "900" gives a 900000 ms timer that ticks every second.
        // Each tick passes the whole seconds left to updateCountdown.
        time = Long.parseLong(orders.getExpiretime());// 订单保留时间
        downTime = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long arg0) {
                {
                    long temp = arg0 / 1000;
                    updateCountdown(temp);
                }
            }

            @Override
            public void onFinish() {
                CoachState.flagV = true;
                tv_timeCount.setText("0:0");
                downTime.cancel();
                server.cancelOrder(CoachUrls.imageHost, orders.getId() + "", handler);
                finish();
            }
        };

        downTime.start();

        // The first amount shown is the plain total; a chosen coupon is taken off in onResume or
        // restored by the delete button.
        acture_price.setText(df.format(Float.valueOf(orders.getTotalprice())));

        // When CoachState.sessionId is "3" the special-line tip replaces the three pick-up tips.
        if ("3".equals(CoachState.sessionId)) {
            tv_pay_tishi_specialline.setVisibility(View.VISIBLE);
            tv_pay_tishi_time.setVisibility(View.GONE);
            tv_pay_tishi_address.setVisibility(View.GONE);
            tv_pay_tishi_way.setVisibility(View.GONE);
        }
    }

    /**
     * Created as a field with this activity as context. init registers one app id, and startWxPay
     * registers the appId from the server reply before each request.
     */
    final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
    /**
     * Receives the results of OrderPayService calls. The handlers that leave open
     * PayResultActivity with a Return code: 0 onOrdersLoaded, 1 onPayRetry, 2 onPayStart, 3
     * onPayCancelled, 4 onRefresh. Each of them also cancels the countdown and finishes this
     * screen.
     */
    private OrderPayResultHandler handler = new OrderPayResultHandler() {

        @Override
        protected void onLoadFinish() {

        }

        @Override
        protected void onStatusMessage(String msg) {
            // A status message shows the loading dialog and re-enables btn_pay; any exception
            // thrown by the views is swallowed.
            try {
                dialog.show(msg);
                btn_pay.setClickable(true);
                btn_pay.setEnabled(true);
            } catch (Exception ex) {

            }
        }

        @Override
        protected void onDataMessage(String msg) {
            try {
                dialog.dismiss(msg);
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        }

        @Override
        protected void onOrdersLoaded(Orders order) {
            Intent intent = new Intent(PayActivity.this,
                    PayResultActivity.class);
            intent.putExtra("Orders", orders);
            intent.putExtra("Return", 0);
            startActivity(intent);
            downTime.cancel();
            overridePendingTransition(R.anim.slide_left_in,
                    R.anim.slide_left_out);
            finish();

        }

        @Override
        protected void onPayRetry() {
            Intent intent = new Intent(PayActivity.this,
                    PayResultActivity.class);
            intent.putExtra("Orders", orders);
            intent.putExtra("Return", 1);
            // Adds the text last stored by onPayPending, which is empty if none arrived.
            intent.putExtra("strRet", strRet);
            startActivity(intent);
            downTime.cancel();
            overridePendingTransition(R.anim.slide_left_in,
                    R.anim.slide_left_out);
            finish();

        }

        @Override
        protected void onPayStart() {
            Intent intent = new Intent(PayActivity.this,
                    PayResultActivity.class);
            intent.putExtra("Orders", orders);
            intent.putExtra("Return", 2);
            startActivity(intent);
            downTime.cancel();
            overridePendingTransition(R.anim.slide_left_in,
                    R.anim.slide_left_out);
            finish();
        }

        @Override
        protected void onPayCancelled() {
            Intent intent = new Intent(PayActivity.this,
                    PayResultActivity.class);
            intent.putExtra("Orders", orders);
            intent.putExtra("Return", 3);
            startActivity(intent);
            downTime.cancel();
            overridePendingTransition(R.anim.slide_left_in,
                    R.anim.slide_left_out);
            finish();
        }

        @Override
        protected void onQueryResult(String result) {
            // result holds the payment parameters from the server, and payType picks the SDK that
            // receives them.
            switch (payType) {
                case 0:
                    // 银联支付
                    int ret = UPPayAssistEx.startPay(PayActivity.this, null, null, result, "00");
                    if ((ret == 2) || (ret == -1))
                        UPPayAssistEx.installUPPayPlugin(PayActivity.this);
                    break;
                case 1:
                    SecurePayer securePayer = new SecurePayer();
                    try {
                        // The parameters are URL-decoded as UTF-8 before SecurePayer gets them,
                        // and this handler is passed as its callback.
                        securePayer.pay(PayActivity.this, URLDecoder.decode(
                                result, "UTF-8"), this, 6);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    // 微信支付

                    if (wxApi.isWXAppInstalled()) {
                        startWxPay(result);
                    } else {
                        MyApplication.showToast("该手机没有安装微信客户端");
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onPayTimeout() {
            // closePages stops the timer and finishes this screen and any SearchSchedulerActivity,
            // then home opens with the "daojishi" extra.
            Intent intent = new Intent(PayActivity.this, HomeGroupActivity.class);
            intent.putExtra("daojishi", "daojishi");
            closePages();
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in,
                    R.anim.slide_left_out);
        }

        @Override
        protected void onPayPrepare() {
            closePages();
        }

        @Override
        protected void onRefresh() {
            Intent intent = new Intent(PayActivity.this,
                    PayResultActivity.class);
            intent.putExtra("Orders", orders);
            intent.putExtra("Return", 4);
            startActivity(intent);
            downTime.cancel();
            overridePendingTransition(R.anim.slide_left_in,
                    R.anim.slide_left_out);
            finish();
        }

        @Override
        protected void onPayFailed(String msg) {

        }

        @Override
        protected void handleOtherMessage(Message msg) {

        }


        // Belongs to the handler, not the activity: set by onPayPending and read by onPayRetry.
        String strRet = "";

        @Override
        protected void onPayPending(String strRet) {
            this.strRet = strRet;
        }
    };

    @Override
    public void setListenerAction(View v) {
        switch (v.getId()) {

            // An unparsable amount keeps the -0.1 default, so bad text and any negative amount
            // both stop here with a toast. "45.00" parses to 45.0 and "0.00" to 0, and both go on
            // to pay-way selection.
            case R.id.btn_pay:
                com.b.a.b.a(this, "btn_gotopay");
                float price = -0.1f;
                try {
                    price = Float.valueOf(acture_price.getText().toString().trim());
                } catch (Exception ex) {

                }
                if (price < 0) {
                    MyApplication.showToast("订单错误，请联系我们！");
                    return;
                }
                Intent intent = new Intent(PayActivity.this, OrderPaySelectedActivity.class);
                intent.putExtra("Orders", orders);
                intent.putExtra("WayOfPaylist", wayOfPay_list);
                startActivity(intent);
                break;
            case R.id.img_btn_deletecoupon:
                // Removing the coupon resets the discount, so the amount is the total again, as
                // when the screen opened. For example, total "50.00" gives 50.00.
                CoachState.discount = 0.0f;//删除优惠劵，将优惠劵金额0元
                String all_cost = orders.getTotalprice();
                Float all_costFlo = 0.0f;
                all_costFlo = Float.valueOf(all_cost);
                Float price1 = all_costFlo - CoachState.discount;

                rl_coupon_layout.setVisibility(View.GONE);
                // Written by string concatenation rather than df, so it shows "0.0".
                tv_couponprice2.setText(CoachState.discount + "");//更新优惠劵
                acture_price.setText(df.format(price1));
                break;
            case R.id.img_btn_selectcoupon:
                Intent i = new Intent(PayActivity.this, MyCouponActivity.class);
                // The coupon JSON goes along only when the request has returned something.
                if (!TextUtils.isEmpty(jsResult) && !"".equals(jsResult)) {
                    i.putExtra("lists", jsResult);
                }
                startActivity(i);
                break;
            case R.id.cancel_btn_pay:
                int queryType = CoachState.queryType;
                // The warning uses CoachState.queryType as the daily count and shows 3 when it is
                // 0. Confirming calls cancelOrder.
                tipStr = "一天内" + (TextUtils.isEmpty(queryType + "") || queryType == 0 ? 3 : queryType) + "次申请车票成功后取消订单，当日将不能再在网站购票！";
                tipDialog = new TipDialog(this, "", tipStr, new String[]{"取消", "确认"},
                        new View.OnClickListener[]{new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tipDialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelOrder();
                            }
                        }});
                tipDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Gson fills a PayReq from the server JSON; its appId is registered before sendReq. A parse or
     * send failure shows a toast and sends nothing.
     */
    private void startWxPay(String result) {
        try {
            payReq = new PayReq();
            Gson gson = new Gson();
            payReq = gson.fromJson(result, PayReq.class);
            wxApi.registerApp(payReq.appId);
            wxApi.sendReq(payReq);
        } catch (Exception e) {
            e.printStackTrace();
            MyApplication.showToast("服务器返回支付参数有误");
        }
    }

    PayReq payReq;

    /**
     * Stops the countdown before finishing, then also finishes every SearchSchedulerActivity still
     * in activities.
     */
    public void closePages() {
        downTime.cancel();
        PayActivity.this.finish();
        for (Activity activity : activities) {
            if (activity instanceof SearchSchedulerActivity) {
                activity.finish();
            }
        }
    }

    /**
     * Title-bar clicks are handled here; any other id falls through to setListenerAction.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            // The left title button is ignored, just as onKeyDown ignores Back.
            case R.id.btn_left:
                break;
            // This dialog dismisses itself before cancelOrder runs.
            case R.id.btn_right:// 点击取消订单
                int queryType1 = CoachState.queryType;
                tipStr = "一天内" + (TextUtils.isEmpty(queryType1 + "") || queryType1 == 0 ? 3 : queryType1) + "次申请车票成功后取消订单，当日将不能再在网站购票！";
                tipDialog = new TipDialog(this, "", tipStr, new String[]{"取消", "确认"},
                        new View.OnClickListener[]{new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tipDialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tipDialog.dismiss();
                                cancelOrder();
                            }
                        }});
                tipDialog.show();
                break;
            default:
                setListenerAction(arg0);
                break;
        }

    }

    //返回键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the screen stays open; all other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the order number and the user id, empty when the id is null, to cancelOrderByNo. A
     * successful reply goes home and ends this screen; a string reply is only shown as a toast.
     */
    public void cancelOrder() {
        String uid;
        String userid = user.getUserid();
        if (userid == null) {
            userid = "";
        }
        uid = userid;
        server.cancelOrderByNo(CoachUrls.imageHost, orders.getOrderno(), uid,
                new TypedHandler() {
                    @Override
                    protected void onStatusMessage(String msg) {
                        dialog.show(msg);
                    }

                    @Override
                    protected void onDataMessage(String msg) {
                        try {
                            dialog.dismiss(msg);
                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                    }

                    @Override
                    protected void onStringResult(String msg) {
                        MyApplication.showToast(msg);
                    }

                    @Override
                    protected void onResult(Object jsonObject) {
                        onCancelSuccess((String) jsonObject);
                    }

                    @Override
                    protected void onOtherMessage(Message msg) {

                    }

                    protected void onCancelSuccess(String jsonObject) {
                        // Clearing the discount matters because onResume subtracts any non-zero
                        // CoachState.discount from the next order shown.
                        CoachState.lastTime = 0l;
                        CoachState.discount = 0.0f;
                        Intent intent1 = new Intent(PayActivity.this,
                                HomeGroupActivity.class);
                        startActivity(intent1);
                        downTime.cancel();
                        overridePendingTransition(R.anim.slide_left_in,
                                R.anim.slide_left_out);// 无缝衔接动画
                        finish();

                    }

                });
    }

    /**
     * Splits seconds into minutes and seconds with two digits each: 125 gives "02:05". Minutes do
     * not wrap at 60, so 3700 gives "61:40".
     */
    private void updateCountdown(long secondLong) {

        long seconds = secondLong % 60; // 秒
        long minutes = secondLong / 60; // 分
        DecimalFormat df = new DecimalFormat("00");
        String strSeconds = df.format(seconds);
        String strMinutes = df.format(minutes);
        tv_timeCount.setText(strMinutes + ":" + strSeconds);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the static CoachUrls.imageHost so onRestoreInstanceState can put it back when the
        // activity is rebuilt from saved state.
        outState.putString("currenturl", CoachUrls.imageHost);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        CoachUrls.imageHost = savedInstanceState.getString("currenturl");
        super.onRestoreInstanceState(savedInstanceState);
    }


    //通过出发时间让其显示是星期几
    private String getWeekday(String startTime) {
        String weekday = "星期";
        java.text.DateFormat df = new SimpleDateFormat(
                "yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        Date date;
        try {
            date = df.parse(startTime);
            c.setTime(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int day = c.get(Calendar.DAY_OF_WEEK);
        switch (day) {
            case 1:
                weekday += "天";
                break;
            case 2:
                weekday += "一";
                break;
            case 3:
                weekday += "二";
                break;
            case 4:
                weekday += "三";
                break;
            case 5:
                weekday += "四";
                break;
            case 6:
                weekday += "五";
                break;
            case 7:
                weekday += "六";
                break;
            default:
                break;
        }
        return weekday;
    }

    /***
     * 获取手续费提示语
     *
     * @param orders
     */
    private void loadServiceFee(Orders orders) {
        // Runs only for a non-null order with a non-empty service price, sending its order number
        // to unlockOrder.
        if (orders != null) {
            String orderno = orders.getOrderno();
            if (!StringUtils.isEmpty(orders.getServiceprice())) {
                server.unlockOrder(orderno, new TypedHandler() {

                    @Override
                    protected void onStatusMessage(String msg) {

                    }

                    @Override
                    protected void onOtherMessage(Message msg) {

                    }

                    @Override
                    protected void onStringResult(String msg) {

                    }

                    @Override
                    protected void onDataMessage(String msg) {

                    }

                    @Override
                    protected void onResult(Object jsonObject) {
                        showFeeTip((String) jsonObject);
                    }

                    protected void showFeeTip(String jsonObject) {
                        // The reply JSON needs "message" and "color"; a missing key throws
                        // JSONException, which is caught and leaves the tip unchanged. A hex
                        // colour without "#" such as "FF0000" becomes "#FF0000" and colours the
                        // tip. The colour is applied only when the message is non-empty.
                        if (!StringUtils.isEmpty(jsonObject)) {
                            try {
                                JSONObject jo = new JSONObject(jsonObject);
                                String message = jo.getString("message");
                                String color = jo.getString("color");
                                if (!StringUtils.isEmpty(message)) {
                                    tv_shouxufeit_tip.setText(message);
                                    if (!StringUtils.isEmpty(color)) {
                                        int rgb = Color.parseColor("#" + color);
                                        tv_shouxufeit_tip.setTextColor(rgb);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }
        }
    }
}

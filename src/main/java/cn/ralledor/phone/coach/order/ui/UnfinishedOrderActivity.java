/*
 * Shows the user's unfinished coach order, counts down its payment window, and lets the user pay
 * for it or cancel it. init takes an optional host from the intent, reads the user id, hides the
 * order views and asks the server for the order. showOrder fills the views, stores the order in
 * unfinishedOrder and starts the timer downTime. The timer is cancelled on the pay, cancel, expiry
 * and onDestroy paths. Paying fetches the order's current pay state, then the pay ways, and then
 * opens PayActivity; cancelling goes through a TipDialog to cancelOrder. Both actions read
 * unfinishedOrder, so they rely on showOrder having run first.
 */
package cn.ralledor.phone.coach.order.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.Logger;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.app.bean.WayOfPay;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.order.api.OrderPayService;
import cn.ralledor.phone.coach.order.api.OrderServer;
import cn.ralledor.phone.coach.order.bean.Orders;
import cn.ralledor.phone.coach.order.bean.PayUnfinishOrder;
import cn.ralledor.phone.coach.order.callback.OrderPayResultHandler;
import cn.ralledor.phone.coach.order.view.TipDialog;
import cn.ralledor.phone.coach.ticket.bean.Ticket;
import cn.ralledor.phone.ui.HomeGroupActivity;
import cn.ralledor.phone.user.bean.VipUser;

import com.ta.a.b;
import com.ta.f.a.a_2;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 未完成的订单页面
 *
 */
public class UnfinishedOrderActivity extends BaseActivity {

    @b
    private TextView departstation, rechstation, departtime, homepageorder_letgo_tv;
    @b
    private TextView ordercc, ordernonew, timeordernonew, ordertotal, tv_timeleft, tv_unfinished_tishi;

    @b
    private Button continuepaymoney, noorderpaymoney;
    private a_2 config;
    private VipUser user;
    private LoadingDialogHelper progressDialog;
    private LinearLayout btn_twobutton;
    private ScrollView sl_orderdetails;
    private RelativeLayout rv_noresult;
    private LinearLayout ll_daojishi;
    /**
     * This list holds the tickets of the order shown last; showOrder replaces it and marks each
     * ticket "NoRefund".
     */
    private ArrayList<Ticket> tickets;
    private View item;
    private LinearLayout linearlayout001;
    /**
     * Only showOrder sets this field, so it stays null until the server query returns an order.
     */
    private Orders unfinishedOrder;
    private TipDialog tipDialog;
    private OrderServer orderServer;
    private OrderPayService payServer;
    private String userid;
    /**
     * This timer is created in showOrder and cancelled before the screen is left, because its
     * onFinish cancels the order on the server.
     */
    private CountDownTimer downTime;
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * The host is passed to the order query, the pay-state call and both cancel calls; init
     * replaces it when the intent carries a non-empty "currentHost".
     */
    private String currentHost = CoachUrls.apiHost;

    @Override
    public void init() {
        setTitleBarTexts(getString(R.string.title_unfinished_order), "", "", R.drawable.back, 0);

        String host = getIntent().getStringExtra("currentHost");
        if (!StringUtils.isEmpty(host)) {
            currentHost = host;
        }

        config = MyApplication.initDbHelper();
        user = config.a(VipUser.class);

        orderServer = new OrderServer();
        payServer = new OrderPayService();
        progressDialog = new LoadingDialogHelper(this, orderServer);
        a_2 config = MyApplication.initDbHelper();
        VipUser user = config.a(VipUser.class);
        // userid is used by the pay and cancel-by-number calls, while queryUnfinishedOrder reads
        // the id from the user field instead.
        userid = user.getUserid();
        // With no order held yet, the order views stay hidden until the server query in
        // queryUnfinishedOrder returns one.
        if (unfinishedOrder == null) {
            btn_twobutton.setVisibility(View.INVISIBLE);
            sl_orderdetails.setVisibility(View.INVISIBLE);
            ll_daojishi.setVisibility(View.INVISIBLE);
            tv_unfinished_tishi.setVisibility(View.INVISIBLE);
            queryUnfinishedOrder();
        } else {
            showOrder(unfinishedOrder);
        }

    }

    @Override
    public void setListenerAction(View v) {
        switch (v.getId()) {
        /*立即支付*/
            case R.id.continuepaymoney:
                // Asks the server for this order's current pay state before going to payment.
                // unfinishedOrder must already be set by showOrder.
                payServer.getUnfinishedPay(currentHost, unfinishedOrder.getOrderno(), userid, new TypedHandler<PayUnfinishOrder>() {

                    @Override
                    protected void onStatusMessage(String msg) {
                        progressDialog.show(msg);
                    }

                    @Override
                    protected void onStringResult(String data) {

                    }

                    @Override
                    protected void onOtherMessage(Message msg) {

                    }

                    @Override
                    protected void onResult(final PayUnfinishOrder payUnfinish) {
                        // A remaining time of "-1" means the order has expired: a toast is shown
                        // and nothing further happens.
                        if ("-1".equals(payUnfinish.getRemainTime())) {
                            MyApplication.showToast("该未完成订单已经过期");
                            return;
                        }
                        // Pay ways are loaded only when the server returned a non-empty net name;
                        // otherwise the click ends here with no navigation.
                        if (payUnfinish.getNetName() != null && !"".equals(payUnfinish.getNetName())) {
                            payServer.loadPayWays(new TypedHandler<ArrayList<WayOfPay>>() {

                                @Override
                                protected void onStatusMessage(String msg) {

                                }

                                @Override
                                protected void onStringResult(String data) {

                                }

                                @Override
                                protected void onResult(ArrayList<WayOfPay> data) {
                                    // The timer is stopped first so that its onFinish, which
                                    // cancels the order on the server, cannot fire after payment
                                    // has been handed to PayActivity.
                                    downTime.cancel();
                                    Intent intent = new Intent(UnfinishedOrderActivity.this, PayActivity.class);
                                    // The order is updated with the server's latest remaining
                                    // time, validity flag and amount, so PayActivity gets these
                                    // values rather than the ones from the first query.
                                    unfinishedOrder.setExpiretime(payUnfinish.getRemainTime());
                                    unfinishedOrder.setIsEffective(payUnfinish.getIsEffective());
                                    unfinishedOrder.setAmount(payUnfinish.getAmount());
                                    intent.putExtra("Orders", unfinishedOrder);
                                    intent.putExtra("WayOfPaylist", data);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);  //跳转效果
                                    finish();
                                }

                                @Override
                                protected void onOtherMessage(Message msg) {

                                }

                                @Override
                                protected void onDataMessage(String resMessage) {

                                }
                            });
                        }
                    }

                    @Override
                    protected void onDataMessage(String resMessage) {
                        try {
                            progressDialog.dismiss(resMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.noorderpaymoney:
                int paydex = CoachState.queryType;
                // When CoachState.queryType is 0, the warning uses a limit of 3; otherwise it uses
                // the value itself, so a queryType of 5 gives "一天内5次…".
                String ttscs = "一天内" + (TextUtils.isEmpty(paydex + "") || paydex == 0 ? 3 : paydex) + "次申请车票成功后取消订单，当日将不能再在网站购票！";
                tipDialog = new TipDialog(UnfinishedOrderActivity.this, "", ttscs, new String[]{"取消", "确认"}, new OnClickListener[]{
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tipDialog.dismiss();
                            }
                        }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the title-bar path in onClick, this confirm button calls
                        // cancelOrder without dismissing the dialog first.
                        cancelOrder();

                    }
                }});
                tipDialog.show();
                break;
            case R.id.homepageorder_letgo_tv:
                // Going back to the home screen also finishes this activity, so it is removed from
                // the back stack.
                Intent intent = new Intent(UnfinishedOrderActivity.this, HomeGroupActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                int paydex2 = CoachState.queryType;
                String ttscs2 = "一天内" + (TextUtils.isEmpty(paydex2 + "") || paydex2 == 0 ? 3 : paydex2) + "次申请车票成功后取消订单，当日将不能再在网站购票！";
                tipDialog = new TipDialog(UnfinishedOrderActivity.this, "", ttscs2, new String[]{"取消", "确认"}, new OnClickListener[]{
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tipDialog.dismiss();
                            }
                        }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipDialog.dismiss();
                        cancelOrder();
                    }
                }});
                tipDialog.show();
                break;
            case R.id.btn_left:
                // leftButton and onLeftButtonClick are members inherited from BaseActivity.
                onLeftButtonClick(leftButton);
                Logger.fastLog("左面的按钮");
                break;
            default:
                setListenerAction(v);
                break;
        }

    }

    /**
     * Fetches the user's unfinished order from currentHost. A null result or a text result shows
     * the no-result panel. An order reveals the detail views, adds the right title button and is
     * passed to showOrder.
     */
    private void queryUnfinishedOrder() {
        orderServer.queryUnfinishedOrders(currentHost, user.getUserid(), new TypedHandler<Orders>() {
            @Override
            protected void onStatusMessage(String msg) {
                progressDialog.show(msg);

            }

            @Override
            protected void onDataMessage(String resMessage) {
                try {
                    progressDialog.dismiss(resMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onStringResult(String data) {
                // The order views are still hidden from init at this point, so only the no-result
                // panel needs to be shown.
                rv_noresult.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onOtherMessage(Message msg) {

            }

            @Override
            protected void onResult(Orders data) {
                if (data == null) {
                    btn_twobutton.setVisibility(View.INVISIBLE);
                    sl_orderdetails.setVisibility(View.INVISIBLE);
                    ll_daojishi.setVisibility(View.INVISIBLE);
                    rv_noresult.setVisibility(View.VISIBLE);
                    return;
                }
                rv_noresult.setVisibility(View.GONE);
                btn_twobutton.setVisibility(View.VISIBLE);
                sl_orderdetails.setVisibility(View.VISIBLE);
                ll_daojishi.setVisibility(View.VISIBLE);
                tv_unfinished_tishi.setVisibility(View.VISIBLE);
                // The third text gives the title bar's right button its label, and onClick treats
                // that button as cancel. It is added only once there is an order to cancel.
                setTitleBarTexts(getString(R.string.title_unfinished_order), "", "取消", R.drawable.back, 0);
                showOrder(data);

            }
        });

    }

    /**
     * Cancels the shown order by its order number and the user id. A text reply only shows a toast
     * and dismisses the dialog. A result clears the shared unfinished-order flag, stops the timer,
     * swaps to the no-result view and closes the screen.
     */
    private void cancelOrder() {
        payServer.cancelOrderByNo(currentHost, unfinishedOrder.getOrderno(), userid, new TypedHandler() {

            @Override
            protected void onStatusMessage(String msg) {
                progressDialog.show(msg);
            }

            @Override
            protected void onStringResult(String data) {
                MyApplication.showToast(data);
                try {
                    progressDialog.dismiss(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onDataMessage(String resMessage) {
                try {
                    progressDialog.dismiss(resMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onOtherMessage(Message msg) {
            }

            @Override
            protected void onResult(Object data) {
                String refundMessage = (String) data;
                CoachState.hasUnfinishedOrder = false;
                try {
                    progressDialog.dismiss("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The timer is stopped so it cannot fire an expiry cancel for an order that is
                // already cancelled.
                downTime.cancel();
                btn_twobutton.setVisibility(View.INVISIBLE);
                sl_orderdetails.setVisibility(View.INVISIBLE);
                ll_daojishi.setVisibility(View.INVISIBLE);
                rv_noresult.setVisibility(View.VISIBLE);
                finish();
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    public void showOrder(Orders data) {
        DecimalFormat df = new DecimalFormat("0.00");
        this.unfinishedOrder = data;
        ordernonew.setText("订单号:" + data.getOrderno());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        formatter.setLenient(false);
        departtime.setText(data.getDepartdate() + " " + data.getDeparttime());
        timeordernonew.setText("订单时间:" + data.getCreatetimenew());
        departstation.setText(data.getDepartname());
        rechstation.setText(data.getReachname());

        TextPaint paint = departstation.getPaint();
        paint.setFakeBoldText(true);
        TextPaint paint2 = rechstation.getPaint();
        paint2.setFakeBoldText(true);
        ordercc.setText("班次:" + data.getSchedulecode());

        // paytimeleft is read as milliseconds, and the timer ticks every 1000 ms. For example,
        // "90000" first shows 01:30. A non-numeric value throws NumberFormatException.
        final long timeleft = Long.parseLong(data.getPaytimeleft());
        downTime = new CountDownTimer(timeleft, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division turns the remaining milliseconds into whole seconds, which is
                // what updateCountdown takes.
                long minutes = millisUntilFinished / 1000;
                updateCountdown(minutes);
            }

            @Override
            public void onFinish() {
                MyApplication.showToast("该未完成订单已过时");
                downTime.cancel();
                payServer.cancelOrder(currentHost, unfinishedOrder.getId() + "", payHandler);
                finish();
            }
        }.start();
        final String passengerphone = data.getPassengerphone();
        String passengeremail = data.getPassengeremail();
        // Without an email address, the one-argument hint template gets only the phone; otherwise
        // the two-argument template gets both.
        if (StringUtils.isEmpty(passengeremail)) {
            tv_unfinished_tishi.setText(String.format(getString(R.string.tv_unfinished_1), passengerphone));

        } else {
            tv_unfinished_tishi.setText(String.format(getString(R.string.tv_unfinished_), passengerphone, passengeremail));

        }
        ordertotal.setText(data.getTotalprice());
        this.tickets = data.getTicket();
        // Old rows are cleared first, so calling showOrder again does not add duplicate ticket
        // rows.
        linearlayout001.removeAllViews();
        for (int i = 0; i < this.tickets.size(); i++) {
            // The shared sessionId is overwritten for each ticket, so it ends up holding the last
            // ticket's schedule type. With no tickets it keeps its old value.
            CoachState.sessionId = this.tickets.get(i).getScheduletype();
            item = LayoutInflater.from(this).inflate(
                    R.layout.detailordersmessitem, null);
            TextView chengchereninfo = (TextView) item.findViewById(R.id.vipchengchereninfo);
            chengchereninfo.setText(this.tickets.get(i).getUsername());
            TextView zuoweihao = (TextView) item.findViewById(R.id.vipzuoweihaoinfo1);
            zuoweihao.setText(data.getSeattype() + this.tickets.get(i).getSeatno());
            TextView baoxianfei = (TextView) item
                    .findViewById(R.id.vipbaoxianfeiinfo);
            // The premium is formatted to two decimals. A premium that formats to "0.00" is shown
            // as "无" instead.
            String bxf = df.format(tickets.get(i).getPremium());
            if ("0.00".equals(bxf)) {
                bxf = "无";
            }
            baoxianfei.setText(bxf);
            TextView piaojia = (TextView) item.findViewById(R.id.vippiaojiafo);
            piaojia.setText(df.format(tickets.get(i).getPrice()));
            Drawable drawable4 = getResources().getDrawable(R.drawable.ticket_quan);
            // setCompoundDrawables draws nothing without bounds, so the icon is given its own
            // minimum size first.
            drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
            piaojia.setCompoundDrawables(drawable4, null, null, null);
            item.setTag(tickets.get(i).getId());
            tickets.get(i).setFreeflag("NoRefund");
            linearlayout001.addView(item);
        }

    }

    /**
     * Formats a count of seconds as mm:ss with two-digit padding. For example, 125 becomes
     * "02:05", and 6000 becomes "100:00" because minutes are not capped.
     */
    private void updateCountdown(long seconds) {
        long minutes = seconds / 60;
        seconds = seconds % 60;

        DecimalFormat format = new DecimalFormat("00");

        String countdown = format.format(minutes) + ":" + format.format(seconds);
        tv_timeleft.setText(countdown);
    }

    /**
     * Every callback here is empty. The handler is only passed to the expiry cancel in showOrder,
     * so that call's outcome is ignored.
     */
    private OrderPayResultHandler payHandler = new
            OrderPayResultHandler() {
                @Override
                protected void onOrdersLoaded(Orders orders) {

                }

                @Override
                protected void onPayFailed(String msg) {

                }

                @Override
                protected void onStatusMessage(String msg) {

                }

                @Override
                protected void onDataMessage(String resMessage) {

                }

                @Override
                protected void handleOtherMessage(Message msg) {

                }

                @Override
                protected void onPayStart() {

                }

                @Override
                protected void onPayPrepare() {

                }

                @Override
                protected void onPayCancelled() {

                }

                @Override
                protected void onPayTimeout() {

                }

                @Override
                protected void onPayPending(String msg) {

                }

                @Override
                protected void onPayRetry() {

                }

                @Override
                protected void onLoadFinish() {

                }

                @Override
                protected void onQueryResult(String msg) {

                }

                @Override
                protected void onRefresh() {

                }

            };

    @Override
    protected void onDestroy() {
        // The timer is stopped so that onFinish cannot cancel the order after the screen is gone.
        // If no order was ever shown, downTime is null, and the resulting exception is caught and
        // printed.
        try {
            downTime.cancel();
            progressDialog.dismiss("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}

/*
 * Shows the user's unpaid order with a payment countdown and lets them pay again or cancel it. If
 * unfinishedOrder is still null when initViews runs, initTitleFeature queries OrderServer and
 * either calls showOrder or hides the details and shows btn_twobutton. showOrder fills the text
 * views, restarts the CountDownTimer and inflates one row per ticket into linearlayout001. Paying
 * goes through PayServer and redraws the order. Cancelling asks for confirmation, calls
 * OrderServer.cancelOrder and finishes the activity on success. unfinishedOrder is the shared
 * current order that these paths read and replace.
 */
package cn.ralledor.jxphone.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralledor.jxphone.MyApplication;
import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.bean.Orders;
import cn.ralledor.jxphone.bean.Ticket;
import cn.ralledor.jxphone.bean.VipUser;
import cn.ralledor.jxphone.config.AppConfig;
import cn.ralledor.jxphone.server.OrderServer;
import cn.ralledor.jxphone.server.PayServer;
import cn.ralledor.jxphone.ui.handler.ResponseHandler;
import cn.ralledor.jxphone.util.JsonUtils;
import cn.ralledor.jxphone.view.LoadingDialog;
import cn.ralledor.jxphone.view.TipDialog;

import com.ta.a.b;
import com.ta.f.a.a;

import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;

public class UnfinishedOrderActivity extends BaseActivity {

	/**
	 * Current order. showOrder, loadLayoutFromName and orderHandler replace it, and the pay and
	 * cancel buttons do nothing while it is null.
	 */
	Orders unfinishedOrder;
	private a config;
	private VipUser user;
	private OrderServer orderServer;
	@b
	TextView tv_timeleft;
	CountDownTimer downTime;
	private Timer timer = new Timer();
	private int time;
	private String userid;
	LoadingDialog progressDialog;
	PayServer payServer;
	TipDialog tipDialog;

	@b
	private TextView ordernonew;
	@b
	private TextView ordercc;
	@b
	private TextView departtime;
	@b
	private TextView departstation;
	@b
	private TextView rechstation;
	@b
	private TextView ordertotal;
	@b
	private TextView timeordernonew;
	@b
	TextView tv_unfinished_tishi;

	LinearLayout btn_twobutton;
	@b
	private TextView continuepaymoney;
	@b
	private TextView noorderpaymoney;
	ScrollView sl_orderdetails;

	private View item;
	@b
	TextView tv_nomessage;
	private LinearLayout linearlayout001;
	private ArrayList<Ticket> tickets;

	/**
	 * times is in whole seconds, and each part is padded to two digits, e.g. 125 gives 02:05.
	 * Minutes are not capped, so 3725 gives 62:05.
	 */
	private void updateCountdown(long times) {
		StringBuilder sb = new StringBuilder();

		long minute = times / 60;
		long second = times % 60;
		DecimalFormat df = new DecimalFormat("00");
		String min = df.format(minute);
		String sec = df.format(second);
		sb.append(min).append(":").append(sec);
		tv_timeleft.setText(sb.toString());
	}

	private void initTitleFeature() {
		orderServer.queryUnfinishedOrder(user.getUserid(), new ResponseHandler() {

			@Override
			public void success(JSONObject object) {
				Orders uo = JsonUtils.parseObject(object.toString(),
						Orders.class);
				// An order counts only when it parses and its error code is the string "0".
				// Anything else, or a failed request, hides the details and the hint and shows
				// btn_twobutton.
				if (uo == null || !"0".equals(uo.getErrorcode())) {
					tv_unfinished_tishi.setVisibility(View.INVISIBLE);
					sl_orderdetails.setVisibility(View.INVISIBLE);
					btn_twobutton.setVisibility(View.VISIBLE);
					return;
				} else {
					showOrder(uo);
				}
			}

			@Override
			public void fail(String code, String msg) {
				tv_unfinished_tishi.setVisibility(View.INVISIBLE);
				sl_orderdetails.setVisibility(View.INVISIBLE);
				btn_twobutton.setVisibility(View.VISIBLE);
			}
		});
	}

	// 显示order界面
	final void loadLayoutFromName() {
		// Asks PayServer for the payment status. The reply either switches the view to the
		// issued-ticket state or redraws the order through showOrder; a reply that does not parse
		// hides the details.
		payServer.queryPayStatus(unfinishedOrder.getOrderno(), userid,
				new ResponseHandler() {
					@Override
					public void fail(String code, String msg) {
						MyApplication.sendObjMessage(msg);
					}

					@Override
					public void success(JSONObject object) {
						Orders order = JsonUtils.parseObject(
								object.toString(), Orders.class);
						unfinishedOrder = order;
						if (order == null) {
							btn_twobutton.setVisibility(View.VISIBLE);
							sl_orderdetails.setVisibility(View.INVISIBLE);
						} else {
							// When the status text reports tickets issued, the ticket area becomes
							// one blank child row and tv_nomessage reads 出票成功. getRepaystatustxt
							// must be non-null on this path.
							if (order.getRepaystatustxt().contains("车票出票成功")
									|| order.getRepaystatustxt().contains("您的车票完全满足")) {
								ordercc.setText("车        票: ");
								tickets = order.getTicket();
								linearlayout001.removeAllViews();
								item = LayoutInflater.from(
										UnfinishedOrderActivity.this).inflate(
										R.layout.item_buyedorderdetial_child,
										null);

								linearlayout001.addView(item);
								tv_nomessage.setText("出票成功");

							} else {
								showOrder(order);
							}
						}
					}

				});
	}

	@Override
	public void initViews() {
		setTitleWithButtons(getString(R.string.title_unfinished_order), R.drawable.back, R.drawable.menu);
		config = MyApplication.getDbHelper();
		user = config.a(VipUser.class);
		orderServer = new OrderServer();
		payServer = new PayServer();
		progressDialog = new LoadingDialog(this, orderServer);
		userid = MyApplication.getDbHelper().a(VipUser.class)
				.getUserid();

		// The views start hidden so empty fields are not shown while the query runs.
		if (unfinishedOrder == null) {
			btn_twobutton.setVisibility(View.INVISIBLE);
			sl_orderdetails.setVisibility(View.INVISIBLE);
			tv_unfinished_tishi.setVisibility(View.INVISIBLE);
			initTitleFeature();
		} else {
			showOrder(unfinishedOrder);
		}
	}

	@SuppressLint("SimpleDateFormat")
	public void showOrder(Orders radomOrder) {
		// Storing the order first lets onFinish and the button handlers use the order that is on
		// screen.
		unfinishedOrder = radomOrder;
		ordernonew.setText("订  单  号: " + radomOrder.getOrderno());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setLenient(false);
		departtime.setText("乘车时间: " + radomOrder.getDepartdate() + " "
				+ radomOrder.getDeparttime());

		String createtime_txt = radomOrder.getCreatetimenew();
		timeordernonew.setText("订单时间: " + createtime_txt);
		departstation.setText(radomOrder.getDepartname());
		rechstation.setText(radomOrder.getReachname());
		ordercc.setText("班        次: " + radomOrder.getSchedulecode());

		String timeleft = radomOrder.getPaytimeleft();
		// The time left is parsed as a long and given to CountDownTimer as milliseconds. A null or
		// non-numeric value throws here, before any timer starts.
		long timelefts = Long.parseLong(timeleft);
		// Any earlier timer is cancelled first, so repeated showOrder calls do not leave two
		// timers writing tv_timeleft.
		if (downTime != null) {
			downTime.cancel();
		}
		downTime = new CountDownTimer(timelefts, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Ticks come every second; e.g. 90500 ms left gives 90 s, shown as 01:30.
				updateCountdown(millisUntilFinished / 1000);
			}

			@Override
			public void onFinish() {
				tv_timeleft.setText("00:00");
				// On expiry the hint switches to the timeout text, formatted with the phone and
				// email of whatever order is current at that moment.
				tv_unfinished_tishi.setText(String.format(
						getString(R.string.act_ordered_timeout), unfinishedOrder
								.getPassengerphone(), unfinishedOrder
								.getPassengeremail()));
			}
		};
		downTime.start();
		tv_unfinished_tishi.setText(String.format(
				getString(R.string.act_ordered_delay),
				radomOrder.getPassengerphone(), radomOrder.getPassengeremail()));

		// Html.fromHtml renders the total in red, followed by the service fee in brackets.
		ordertotal.setText(Html.fromHtml("订单总额: <font color='red'>"
				+ radomOrder.getTotalprice() + " </font>(含手续费"
				+ radomOrder.getServiceprice() + ")"));

		tickets = radomOrder.getTicket();

		// Old ticket rows are removed first, so redrawing after a payment does not duplicate them.
		// The loop needs a non-null ticket list.
		linearlayout001.removeAllViews();

		for (int i = 0; i < this.tickets.size(); i++) {
			item = LayoutInflater.from(UnfinishedOrderActivity.this).inflate(
					R.layout.item_buyedorderdetial_child, null);

			TextView passengername = (TextView) item
					.findViewById(R.id.ticketpassengername);
			passengername.setText(tickets.get(i).getUsername());

			TextView ticketseatno = (TextView) item
					.findViewById(R.id.ticketseatno);
			ticketseatno.setText(tickets.get(i).getSeatno() + "");

			TextView priceinsu = (TextView) item.findViewById(R.id.priceinsu);
			priceinsu.setText(tickets.get(i).getPremium() + "");

			TextView ticketprice = (TextView) item
					.findViewById(R.id.ticketprice);
			ticketprice.setText(tickets.get(i).getStationprice() + "");

			Drawable drawable = getResources().getDrawable(R.drawable.rmb32);
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			ticketprice.setCompoundDrawables(drawable, null, null, null);

			// Each row is tagged with its ticket id, and every ticket in the order's list is
			// marked "NoRefund".
			item.setTag(tickets.get(i).getId());
			tickets.get(i).setFreeflag("NoRefund");
			linearlayout001.addView(item);

		}
	}

	Handler orderHandler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj is cleared after it is read. A JSON object replaces unfinishedOrder, posts
			// its pay-process text and redraws the order.
			JSONObject jo = (JSONObject) msg.obj;
			msg.obj = null;
			if (jo != null) {
				unfinishedOrder = JsonUtils.parseObject(jo.toString(),
						Orders.class);
				MyApplication.sendObjMessage(unfinishedOrder.getPayprocstatustxt());
				showOrder(unfinishedOrder);
			}
		};
	};

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops ticks from updating the views of a destroyed activity.
		if (downTime != null) {
			downTime.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void setListenerAction(View view) {
		switch (view.getId()) {
		case R.id.continuepaymoney:
			if (unfinishedOrder == null) {
				break;
			}
			// After the pay request succeeds, the same order object is redrawn, which restarts the
			// countdown from its stored time left.
			payServer.pay(unfinishedOrder.getOrderno(), userid,
					new ResponseHandler() {
						@Override
						public void success(JSONObject object) {
							MyApplication.sendObjMessage("发送余额查询及支付请求成功！");
							showOrder(unfinishedOrder);
						}
					});
			break;
		case R.id.noorderpaymoney:
			if (unfinishedOrder == null) {
				break;
			}
			// A maxCancelCount of 0 shows 3 in the warning; otherwise the configured count
			// appears, e.g. 5 gives 一天内5次.
			int refundcount = AppConfig.maxCancelCount;
			String refundtimes = refundcount == 0 ? "3" : String
					.valueOf(refundcount);
			if (TextUtils.isEmpty(refundtimes)) {
				refundtimes = "3";
			}
			String cancelConfirm = "一天内" + refundtimes
					+ "次申请车票成功后取消订单，当日将不能再在网站购票！";
			tipDialog = new TipDialog(this, "", cancelConfirm,
					new String[] { "关闭", "确认" },
					new View.OnClickListener[] { new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							tipDialog.cancel();
						}
					}, new View.OnClickListener() {
						// 取消未完成订单
						@Override
						public void onClick(View v) {
							// The dialog closes as soon as the request is sent. The activity
							// finishes only when the cancellation succeeds.
							orderServer.cancelOrder(unfinishedOrder.getOrderno(),
									userid, new ResponseHandler() {
										@Override
										public void success(JSONObject object) {
											MyApplication.sendObjMessage("订单已取消");
											finish();
										}
									});
							tipDialog.cancel();
						}
					} });
			tipDialog.showTip();
			break;
		}
	}

}

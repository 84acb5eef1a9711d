/*
 * Shows the payment and ticketing outcome for the order in `orders` and sends the user on from
 * there. initViews shows a ticketing title with an animated loading view and starts a 10-second
 * countdown unless isTrasfere is set, then creates the PayServer and LoadingDialog. showResult
 * puts one of four result layouts into ff_over according to a code from 0 to 4, and registers this
 * activity as the click listener for its buttons. setListenerAction then navigates, re-queries the
 * order through server, or opens a TipDialog. Each callback and handler object is built with this
 * activity.
 */
package cn.ralledor.jxphone.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.bean.Orders;
import cn.ralledor.jxphone.config.AppConfig;
import cn.ralledor.jxphone.server.PayServer;
import cn.ralledor.jxphone.ui.handler.ResultCallback;
import cn.ralledor.jxphone.util.StringUtils;
import cn.ralledor.jxphone.view.LoadingDialog;
import cn.ralledor.jxphone.view.TipDialog;

import com.ant.liao.GifView;
import com.ant.liao.f;

public class PayResultActivity extends BaseActivity {

	/**
	 * Every branch of showResult, and the order-detail button, reads this order, so it must be set
	 * before a result is shown.
	 */
	Orders orders;
	String userId;
	PayServer server;
	LoadingDialog dialog;
	FrameLayout ff_over;
	private TipDialog tipDialog;
	/**
	 * Read only in initViews; when false, initViews adds the loading view and starts the
	 * countdown.
	 */
	private boolean isTrasfere = false;
	View gfview;// 车票出票loading
	/**
	 * showResult posts message what=5000 to this handler one second after a result layout is
	 * added.
	 */
	ResultCallback<String> handler = new PayResultHandler(this);

	/**
	 * Chooses the layout by code: 0 for success, 1 for payment exception, 2 for purchase failure,
	 * 3 and 4 for ticketing exceptions. Any other code throws before anything is added. The title
	 * is set first, then the layout is built and appended to ff_over with addView, which does not
	 * remove gfview or any earlier layout.
	 */
	private void showResult(int code) {
		LayoutInflater childloader = LayoutInflater.from(this);
		View layout;
		// 根据不同支付结果显示不同的UI，布局分出4个
		switch (code) {
		case 0:// 支付成功
			// 布局中与ID：tv_total_money tv_pay_money share_layout等关联
			setTitleWithButtons("购票成功", 0, R.drawable.title_icon_bg);
			layout = childloader.inflate(R.layout.pay_success, null);
			TextView tv_total_money = (TextView) layout
					.findViewById(R.id.tv_total_money);
			TextView tv_pay_money = (TextView) layout
					.findViewById(R.id.tv_pay_money);
			LinearLayout eCode = (LinearLayout) layout
					.findViewById(R.id.share_layout);
			// Html.fromHtml renders a grey label and a red value; %1$s is replaced by the order
			// number, so order "A1" shows the label followed by a red "A1".
			tv_total_money
					.setText(Html
							.fromHtml(String
									.format("<html><body><font color=\"#7d7b7b\">订&#160;&#160;单&#160;&#160;号：</font> <font color=\"#F00105\">%1$s</font></body></html>",
											orders.getOrderno())));
			tv_pay_money
					.setText(Html
							.fromHtml(String
									.format("<html><body><font color=\"#7d7b7b\">实际支付：</font> <font color=\"#F00105\">%1$s</font></body></html>",
											orders.getTotalprice())));
			Button btn_go_home = (Button) layout.findViewById(R.id.btn_go_home);
			Button btn_order_detail = (Button) layout
					.findViewById(R.id.btn_order_detail);
			// 加入按钮点击事件
			btn_go_home.setOnClickListener(this);
			btn_order_detail.setOnClickListener(this);
			eCode.setOnClickListener(this);
			break;
		case 1:// 支付异常
			// pay_exception支付异常布局文件 ,ID：tv_msg
			setTitleWithButtons("支付异常", 0, R.drawable.title_icon_bg);
			layout = childloader.inflate(R.layout.pay_exception, null);
			TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
			// The pay_exception_msg string resource is the format pattern, and the order number is
			// its first argument.
			tv_msg.setText(String.format(getString(R.string.pay_exception_msg),
					orders.getOrderno()));
			Button btn_query = (Button) layout.findViewById(R.id.btnquery);
			Button btn_cancel_order = (Button) layout
					.findViewById(R.id.btncancel);
			btn_query.setOnClickListener(this);
			btn_cancel_order.setOnClickListener(this);
			break;
		case 2:// 购票失败
			// pay_failure支付失败布局文件,ID：tv_failure_msg
			setTitleWithButtons("购票失败", 0, R.drawable.title_icon_bg);
			layout = childloader.inflate(R.layout.pay_failure, null);
			TextView tv_msg2 = (TextView) layout.findViewById(R.id.tv_failure_msg);
			// %1$s takes the order number and %2$s takes AppConfig.servicePhone after
			// StringUtils.formatPhone.
			tv_msg2.setText(Html
					.fromHtml(String
							.format("<html><body><font color=\"#7d7b7b\">您的订单（</font> <font color=\"#F00105\">%1$s</font> <font color=\"#7d7b7b\">）出现异常，请将您的</font><font color=\"#F00105\">订单号+联系人手机号</font><font color=\"#7d7b7b\">，告知客服，让我们的客服人员来处理您的问题。客服电话：</font><font color=\"#F00105\">%2$s</font></body></html>",
									orders.getOrderno(), StringUtils
											.formatPhone(AppConfig.servicePhone))));
			Button btn_kefu = (Button) layout.findViewById(R.id.btnKefu);
			// 加入按钮点击事件
			btn_kefu.setOnClickListener(this);
			break;
		case 3:// 出票异常
		case 4:
			// book_error出票异常布局文件,ID：tv_error_msg
			setTitleWithButtons("购票异常", 0, R.drawable.title_icon_bg);
			layout = childloader.inflate(R.layout.book_error, null);
			TextView tv_msg3 = (TextView) layout.findViewById(R.id.tv_error_msg);
			// Code 3 says the ticket was bought but the server is busy; code 4 says the purchase
			// is in an abnormal state and adds a queue icon to the left of the text.
			if (code == 3) {
				tv_msg3.setText(Html
						.fromHtml(String
								.format("<html><body><font color=\"#7d7b7b\">您的订单（</font> <font color=\"#F00105\">%1$s</font> <font color=\"#7d7b7b\">）购票成功，由于服务器繁忙，请稍后再试。</font></body></html>",
										orders.getOrderno())));
			} else {
				tv_msg3.setText(Html
						.fromHtml(String
								.format("<html><body><font color=\"#7d7b7b\">您的订单（</font> <font color=\"#F00105\">%1$s</font> <font color=\"#7d7b7b\">）购票异常，请稍后查询购票结果！</font></body></html>",
										orders.getOrderno())));
				tv_msg3.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.jxphone_kk_pay_queue_32, 0, 0, 0);
			}
			Button btn_unfinish_order3 = (Button) layout
					.findViewById(R.id.btn_unfinish_order);
			// 加入按钮点击事件
			btn_unfinish_order3.setOnClickListener(this);
			break;
		default:
			throw new RuntimeException("PayResultActivity错误的开启方式");
		}
		// 显示结果布局
		ff_over.addView(layout);

		// Reached for codes 0 to 4 only, because the default branch throws first.
		this.handler.sendEmptyMessageDelayed(5000, 1000);
	}

	/**
	 * Opens PhoneScheduleSearchActivity and finishes this screen; the go-home button calls it.
	 */
	final void initTitleFeature() {
		startActivity(new Intent(this, PhoneScheduleSearchActivity.class));
		finish();
	}

	/**
	 * 根据订单号查询订单状态
	 */
	private void loadLayoutFromName() {
		// Uses the server created in initViews, so it only works after initViews has run.
		server.queryOrder(orders.getOrderno(), userId, new OrderQueryCallback(this));
	}

	final void checkPayResult() {
		// Builds its own PayServer instead of using the server field, so it does not depend on
		// initViews.
		new PayServer().queryPayResult(new PayCheckCallback(this));
	}

	@Override
	public void initViews() {
		setMsg(getString(R.string.pay_query_msg_init), 0);
		if (!isTrasfere) {
			setTitle("正在出票");
			gfview = LayoutInflater.from(this).inflate(R.layout.gifview, null);
			GifView gif1 = (GifView) gfview.findViewById(R.id.gif1);
			gif1.a(R.drawable.gif);
			gif1.a(f.COVER);
			ff_over.addView(gfview);
			// startCountdown takes seconds, so 10 becomes a 10000 ms countdown with 1000 ms ticks.
			startCountdown(10);
		}
		server = new PayServer();
		// The loading dialog is tied to the same server that loadLayoutFromName later uses.
		dialog = new LoadingDialog(this, server);
	}

	public void startCountdown(long l) {
		// Converts seconds to milliseconds; for example, l = 10 gives a total of 10000 ms with a
		// tick every 1000 ms.
		new CountdownTimer(this, l * 1000, 1000).start();
	}

	// 屏蔽返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true with no action; every other key goes to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void setListenerAction(View paramView) {
		switch (paramView.getId()) {
		case R.id.btn_go_home:
			initTitleFeature();
			break;
		case R.id.btn_order_detail:
			Intent intent = new Intent(PayResultActivity.this,
					OrderDetailActivity.class);
			// Passes the order and an OrderTAG of 22 to the detail screen, then closes this
			// screen.
			intent.putExtra("orders", orders);
			intent.putExtra("OrderTAG", 22);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_unfinish_order:// 未处理订单
			startActivity(new Intent(this, UnfinishedOrderActivity.class));
			finish();
			break;
		case R.id.btnquery:// 查询订单状态
			loadLayoutFromName();
			break;

		case R.id.btncancel:// 取消订单
			// Button index 0 ("取消") gets no listener; only index 1 ("确认") gets
			// CancelOrderListener.
			String[] arrayOfString = { "取消", "确认" };
			View.OnClickListener[] arrayOfLink3 = new View.OnClickListener[2];
			arrayOfLink3[1] = new CancelOrderListener(this);
			new TipDialog(this, "取消订单",
					"您确认要取消订单吗？一天内3次申请车票成功后取消订单，当日将不能再在网站购票！", arrayOfString, arrayOfLink3)
					.show();
			break;
		case R.id.share_layout:
			Intent intent2 = new Intent(PayResultActivity.this,
					ShareToActivity.class);
			// This screen is not finished here, so the user comes back to the result after
			// sharing.
			intent2.putExtra("shareFriend", "buySucess");
			startActivity(intent2);
			break;
		case R.id.btnKefu:
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call;
			// the TipDialog is then shown on this activity.
			Uri uri = Uri.parse("tel:" + "4001234567");
			Intent it = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(it);
			String[] arrayOfString2 = { "留在该页面", "去主页" };
			View.OnClickListener[] arrayOfLink2 = new View.OnClickListener[2];
			// Only the second choice ("去主页") gets GoHomeListener; "留在该页面" has no listener.
			arrayOfLink2[1] = new GoHomeListener(this);
			new TipDialog(this, "提示", "下一步你要做什么？", arrayOfString2, arrayOfLink2)
					.show();
		}
	}
}

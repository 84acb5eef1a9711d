/*
 * Shows the outcome of a coach ticket payment and runs the follow-up actions. init shows a
 * spinning loading view in ff_over, starts a 10-second CountDownTimer and asks OrderPayService for
 * the payment result, with resultCallback as the Handler. The payment callbacks set returnMsg and
 * end the timer early. The timer's onFinish swaps the loading view for one of the layouts picked
 * by showResult from returnMsg. Buttons on those layouts and on the share dialog register this
 * activity as their listener, and setListenerAction handles their ids to share, continue payment,
 * cancel the order or open other screens, reading and updating static CoachState values along the
 * way.
 */
package cn.ralledor.phone.coach.order.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.bean.WayOfPay;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.Logger;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.festicity.bean.ShareBean;
import cn.ralledor.phone.coach.festicity.net.FestivityApi;
import cn.ralledor.phone.coach.festicity.ui.DrawLottryActivity;
import cn.ralledor.phone.coach.festicity.ui.MyKickBackActivity;
import cn.ralledor.phone.coach.festicity.ui.ShareToQqActivity;
import cn.ralledor.phone.coach.festicity.ui.ShareToWeiboActivity;
import cn.ralledor.phone.coach.order.api.OrderPayService;
import cn.ralledor.phone.coach.order.bean.Orders;
import cn.ralledor.phone.coach.order.bean.PayUnfinishOrder;
import cn.ralledor.phone.coach.order.callback.PayResultHandler;
import cn.ralledor.phone.coach.order.view.TipDialog;
import cn.ralledor.phone.ui.HomeGroupActivity;
import cn.ralledor.phone.user.bean.VipUser;
import cn.ralledor.phone.wxapi.WXEntryActivity;

import com.b.a.b;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 在线购票结果
 */
public class PayResultActivity extends BaseActivity {
	/** 对于返回信息的定义 */
	private int returnMsg = -1;// 支付页面返回的标志位
	/**
	 * Whether the 10 seconds run out or a callback calls onFinish directly, that onFinish is where
	 * the loading view is removed and the result screen is built.
	 */
	private CountDownTimer downTimeTrac = null;// 定时器
	/**
	 * Holds the loading view while the query runs, then the result layout added by showResult.
	 */
	private FrameLayout ff_over;// 为了添加动画
	/**
	 * Whether this view is still a child of ff_over tells onPayCancel that the result screen has
	 * not been shown yet.
	 */
	private View gfview;// 为了添加替换的布局
	private TipDialog tipDialog;// 提示对话框
	/**
	 * Read from the intent in init and passed on to the detail, kickback and pay screens; its
	 * order number appears in most result texts.
	 */
	private Orders orders;// 用于记录该订单的所有信息
	/**
	 * Used for result polling, order cancelling and the unpaid-order lookup; onFinish calls
	 * cancelTask(false) on it to stop the polling.
	 */
	private OrderPayService server;// 支付回调的服务
	/**
	 * Every TypedHandler in this class shares it: status messages show it and data messages
	 * dismiss it.
	 */
	private LoadingDialogHelper dialog;// 用于弹出对话框
	private String userId;// 用户id
	private Dialog shareDialog;// 分享对话框
	private IWXAPI wxapi;// 要使用微信分享出去必须先注册
	/**
	 * Starts with the title, content and apiHost URL set in init, is replaced by fetched data in
	 * share(), and gets a suffix for each share target in setListenerAction.
	 */
	private ShareBean sharebean;
	/**
	 * Last URL built for a share target, always written back into sharebean.
	 */
	private String shareURL;// 分享图标点击跳转地址的指定信息
	private FestivityApi lotteryServer;
	/**
	 * Incremented by queryPayResult; with the limit of 10, at most 11 queries are sent before the
	 * timer is ended.
	 */
	private int checkResultCount = 0;//查询结果次数
	private Bitmap bmp = null;
	/***
	 * 结果返回处理的Handler
	 */
	private TypedHandler<String> hander = new TypedHandler<String>() {
		@Override
		protected void onStringResult(final String result) {
			// A plain string result, such as a message returned instead of data, is shown as a
			// toast.
			MyApplication.showToast(result);
		}

		@Override
		protected void onDataMessage(String msg) {
			try {
				// An exception from dismiss is caught and printed, so it does not escape the
				// handler callback.
				dialog.dismiss(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onStatusMessage(String msg) {
			dialog.show(msg);
		}

		@Override
		protected void onOtherMessage(Message msg) {
			switch (msg.what) {
			case 5000: {
				// Message 5000 resets the title bar to the result title with a home icon.
				setTitleBarIcons("购票结果", 0, R.drawable.home);
				break;
			}

			}
		}

		protected void onCancelFinished(String data) {
			goHome();
		}

		@Override
		protected void onResult(String data) {
			// cancelOrderByNo reports back through this handler (see CancelOrderListener), so a
			// finished cancel ends on the home page.
			onCancelFinished(data);
		}
	};
	/***
	 * 调用支付回调方法
	 */
	PayResultHandler resultCallback = new PayResultHandler() {

		@Override
		public void onPayWaiting() {
		}



		@Override
		protected void onStatusMessage(String msg) {

		}

		/** 轮询状态超时 */
		@Override
		protected void onPayTimeout() {
			// Value 2 selects the buy-failure layout in showResult.
			returnMsg = 2;
			// Calling onFinish directly ends the wait now instead of after the full 10 seconds.
			if (downTimeTrac != null)
				downTimeTrac.onFinish();
		}

		/***
		 * 购票成功
		 */
		@Override
		protected void onPayData(Object data) {
			// Value 0 selects the success layout.
			returnMsg = 0;
			String shareurl = sharebean.getShareurl();
			// A share URL that does not start with http is treated as a relative path: "act/7"
			// becomes webBaseUrl + "act/7" + ".html".
			if(!shareurl.startsWith("http"))
			{
				String url = CoachUrls.webBaseUrl+shareurl+".html";
				sharebean.setShareurl(url);
			}
			if (downTimeTrac != null)
				downTimeTrac.onFinish();
		}
		
		/**
		 * 继续查询购票结果
		 */
		@Override
		protected void onPayRetry() {
			// Each retry makes one more counted query through queryPayResult.
			queryPayResult();
		}

		@Override
		protected void onDataMessage(String msg) {

		}

		@Override
		public void onPayCancel() {
			// 尚未出票：还在等待结果时一秒后再查一次
			if (ff_over.indexOfChild(gfview) >= 0)
				sendEmptyMessageDelayed(15, 1000);
		}

		@Override
		public void onPayProcessing(String msg) {

		}

		@Override
		public void onPayConfirm(String msg) {

		}

		@Override
		public void onPaySuccess(String msg) {

		}

		@Override
		public void onPayError(String msg) {

		}

	};

	/**
	 * Trace: calls that find the count at 0 through 10 send a query and raise the count. The
	 * twelfth call finds 11 and ends the timer, which then shows whatever returnMsg holds. This
	 * needs downTimeTrac to be set, which init ensures by calling startCountdown before the first
	 * query.
	 */
	private void queryPayResult() {//查询购票结果，超过次数后结束计时
		if(checkResultCount<=10)
		{
			checkResultCount++;
			// resultCallback is the Handler for the reply; its retry, cancel, timeout and data
			// callbacks decide the next step.
			server.checkPayResult(orders.getOrderno(), (Handler) resultCallback);
		}else{
			downTimeTrac.onFinish();
		}
	}

	@Override
	public void init() {
		Intent intent = getIntent();
		// The Return extra seeds returnMsg, for example 4 for leaving without paying. It is shown
		// unless a callback overrides it before the timer ends; if it stays -1, showResult's
		// default branch throws.
		returnMsg = intent.getIntExtra("Return", -1);
		orders = (Orders) intent.getSerializableExtra("Orders");
		userId = MyApplication.initDbHelper().a(VipUser.class).getUserid();
		setTitle("正在购票");
		// 为了添加动画
		gfview = LayoutInflater.from(this).inflate(
				R.layout.paytransitfragment, null);
		ImageView img_loaddling = (ImageView) gfview
				.findViewById(R.id.img_loadding);
		img_loaddling.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.loading_animation));
		// The loading view is attached before the query starts because onPayCancel checks that it
		// is still in ff_over.
		ff_over.addView(gfview);
		// The argument is in seconds, giving a 10000 ms window after which onFinish shows the
		// result.
		startCountdown(10);
		/*** 初始化购票结果查询服务 **/
		server = new OrderPayService();
		// server must be assigned before queryPayResult, because the first result query is made
		// through it. The dialog is also shared by every handler in this class.
		dialog = new LoadingDialogHelper(this, server);
		queryPayResult();
		/** 微信分享 */
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		wxapi.registerApp("YOUR_WECHAT_APP_ID");
		sharebean = new ShareBean();
		/** 分享业务 */
		sharebean.setTitle(getString(R.string.share_title));
		sharebean.setContent(getString(R.string.share_content));// 分享内容
		// This default URL stays unless share() fetches new share data or onPayData expands it.
		sharebean.setShareurl(CoachUrls.apiHost);
	}

	/***
	 * 设置定时器
	 */
	public void startCountdown(long times) {
		// times is seconds: startCountdown(10) gives 10000 ms with one-second ticks, and onTick
		// does nothing.
		downTimeTrac = new CountDownTimer(times * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				// cancel() comes first so that, when a callback ends the wait early, the running
				// timer does not reach onFinish again.
				cancel();
				// Drops any retry message 15 queued by onPayCancel, so no query is sent after the
				// result is shown.
				resultCallback.removeMessages(15);
				if (server != null) {
					server.cancelTask(false);
				}
				ff_over.removeView(gfview);
				setMsg(getString(R.string.title_create_order), 0);
				// Reads the field at this moment, so the latest callback's value wins over the
				// intent's.
				showResult(returnMsg);
			}
		};
		downTimeTrac.start();
	}

	/***
	 * 根据购票结果显示对应的界面
	 * */
	private void showResult(int returnMsg) {
		// returnMsg values: 0 success; 1 and 4 the payment-exception layout with continue and
		// cancel buttons; 2 buy failure; 3 ticket exception. Any other value throws.
		int tag = returnMsg;
		LayoutInflater infater = LayoutInflater.from(this);
		final View view;
		switch (tag) {

		case 0://购票成功
			setTitleBarIcons("购票成功", 0, 0);
			/** 统计事件 */
			b.a(this, "btn_bus_paysuccess");
			// Success updates shared static state: isOnline becomes true and discount is cleared
			// below.
			CoachState.isOnline = true;
			view = infater.inflate(R.layout.payresult_success, null);
			TextView ticketsuc_tv_num = (TextView) view.findViewById(R.id.tv_success_order_num);
			TextView buysuw_tv_pay = (TextView) view.findViewById(R.id.tv_success_price);
			Button btn_shareFr = (Button)view.findViewById(R.id.tv_success_sharefr);
			ticketsuc_tv_num.setText(Html.fromHtml(String.format("<html><body><font color=\"#5b5b5b\">订&#160;&#160;单&#160;&#160;号：</font> <font color=\"#5b5b5b\">%1$s</font></body></html>", orders.getOrderno())));
			Float price = Float.valueOf(orders.getTotalprice());
			// Shown amount is totalprice minus CoachState.discount, formatted with ".00". For
			// example "58" minus 8 gives "50.00", and 0.5 gives ".50" because the pattern requires
			// no integer digit. Float.valueOf throws on a non-numeric totalprice.
			buysuw_tv_pay.setText(Html.fromHtml(String.format("<html><body><font color=\"#5b5b5b\">实际支付：</font> <font size='12' color=\"#5b5b5b\">¥</font> <font color=\"#5b5b5b\">%1$s</font></body></html>", new DecimalFormat(".00").format((price - CoachState.discount)))));
			// Clearing the discount makes sure it is subtracted for one order only.
			CoachState.discount =0;
			Button btn_continueOrder = (Button) view.findViewById(R.id.btn_continue_order);
			TextView TV_orderDetail = (TextView) view.findViewById(R.id.btn_order_detail);
			ImageButton ImgB_rush = (ImageButton) view.findViewById(R.id.img_btn_rush_lottery);
			ImgB_rush.setOnClickListener(this);
			btn_continueOrder.setOnClickListener(this);
			TV_orderDetail.setOnClickListener(this);
			btn_shareFr.setOnClickListener(this);
			TextView tv_tip = (TextView)view.findViewById(R.id.tv_success_tip);
			tv_tip.setText(getString(R.string.pay_success_tip, CoachState.hourOfDay));
			// With isLoaded, isFree gives the red-packet text and otherwise isNight gives the
			// lucky-draw text; if isLoaded is false, the layout's own look stays.
			if(CoachState.isLoaded)
			{
				if(CoachState.isFree){
					btn_shareFr.setBackgroundResource(R.drawable.circle_bg_red);
					btn_shareFr.setText(getString(R.string.share_getred));
				}else if(CoachState.isNight)
				{
					btn_shareFr.setBackgroundResource(R.drawable.circle_bg_red);
					btn_shareFr.setText(getString(R.string.lucky_draw));}
			}
			// Session "3" replaces the time tip set above.
			if("3".equals(CoachState.sessionId)){//特殊线路的提示
				tv_tip.setText(R.string.zhifu_specialline_tip);
			}
			break;
		case 1:// 支付中可能出现的异常(继续支付,或者取消订单)
			setTitleBarIcons("购票结果", 0, 0);
			view = infater.inflate(R.layout.payresult_pay_exception, null);
			TextView tv_payfailTip2 = (TextView) view.findViewById(R.id.tv_payfail_tip2);
			tv_payfailTip2
					.setText(Html
							.fromHtml(String
									.format("<html><body><font color=\"#5d5b5b\">如已扣款请联系示例出行平台客服</font><font color=\"#3d90fa\">%1$s</font><font color=\"#5d5b5b\">。</font></body></html>",
											CoachState.departDate)));
			Button btn_continuePay = (Button) view.findViewById(R.id.btn_continue_pay);
			Button btn_canceOrder = (Button) view.findViewById(R.id.btn_cance_order);
			btn_continuePay.setOnClickListener(this);
			btn_canceOrder.setOnClickListener(this);
			break;
		case 2:// 购票失败
			setTitleBarIcons("购票结果", 0, 0);
			view = infater.inflate(R.layout.payresult_buyfail, null);
			TextView tv_failTip1 = (TextView) view.findViewById(R.id.tv_failTip1);
			TextView tv_failTip2 = (TextView) view.findViewById(R.id.tv_failTip2);
			tv_failTip1.setText(Html.fromHtml(String.format("<html><body><font color=\"#5d5b5b\">您的订单(</font> <font color=\"#5d5b5b\">%1$s</font> <font color=\"#5d5b5b\">)出现异常,请30分钟后重新查看购票结果。</body></html>", orders.getOrderno())));
			tv_failTip2.setText(Html.fromHtml(String.format("<html><body><font color=\"#5d5b5b\">请将您的</font><font color=\"#5d5b5b\">【订单号+联系人手机号】</font><font color=\"#5d5b5b\">告知客服,让我们的客服人员来处理您的问题,客服电话：</font><font color=\"#3d90fa\">%1$s</font><font color=\"#5d5b5b\">。</font></body></html>", CoachState.departDate)));
			Button btn_gohome = (Button) view.findViewById(R.id.btn_orderfail_gohome);
			btn_gohome.setOnClickListener(this);
			break;

		case 3:// 购票异常
			setTitleBarIcons("购票结果", 0, R.drawable.home);
			view = infater.inflate(R.layout.payresult_exception, null);
			TextView tv_exception = (TextView) view.findViewById(R.id.tv_exception);
			if(tag == 3)
			{
				tv_exception.setText(Html.fromHtml(String.format("<html><body><font color=\"#7d7b7b\">您的订单（</font> <font color=\"#F00105\">%1$s</font> <font color=\"#7d7b7b\">）购票成功，由于服务器繁忙，请稍后再试。</font></body></html>",
								orders.getOrderno())));
			}else{
				tv_exception.setText(Html.fromHtml(String.format("<html><body><font color=\"#7d7b7b\">您的订单（</font> <font color=\"#F00105\">%1$s</font> <font color=\"#7d7b7b\">）购票异常，请稍后查询购票结果！</font></body></html>",
						orders.getOrderno())));
				tv_exception.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warn_tip,0,0,0);
			}
			Button btn_orders = (Button) view.findViewById(R.id.btn_orders);
			btn_orders.setOnClickListener(this);
			break;
		// Reuses the exception layout with a back icon; its continue and cancel buttons share ids
		// with case 1, so setListenerAction handles both cases the same way.
		case 4: {//未支付离开,可继续支付
			setTitleBarIcons("购票结果", R.drawable.back, 0);
			view = infater.inflate(R.layout.payresult_pay_exception, null);
			TextView tv_pay_exception = (TextView) view
					.findViewById(R.id.tv_pay_exception);
			tv_pay_exception.setText(String.format(
					this.getString(R.string.nopay_exception_tip),
					orders.getOrderno(), CoachState.departDate));
			Button btn_continue_pay = (Button) view
					.findViewById(R.id.btn_continue_pay);
			Button btn_cance_order = (Button) view
					.findViewById(R.id.btn_cance_order);
			btn_continue_pay.setOnClickListener(this);
			btn_cance_order.setOnClickListener(this);
			break;
		}

		default:
			// Reached for -1 and any unknown value.
			throw new RuntimeException("PayResultActivity错误的开启方式");
		}
		// 把布局放在底部界面上
		ff_over.addView(view);
		// The title set in each branch is replaced a second later by message 5000, for example
		// "购票成功" becomes "购票结果" with a home icon.
		hander.sendEmptyMessageDelayed(5000, 1000);
	}

	/**
	 * 点击监听
	 * */
	@Override
	public void setListenerAction(View v) {
		switch (v.getId()) {
			// Each share target first closes the share dialog if it is showing.
			case R.id.ll_shared_weixinfriend:
				if (shareDialog != null && shareDialog.isShowing()) {
					shareDialog.dismiss();
				}
				if (wxapi.isWXAppInstalled()) {
					Logger.fastLog("分享给好友");
					// Targets append their own code (101 friend, 102 moments, 104 QQ zone, 103
					// Weibo). The result is written back into sharebean, so the code stays on the
					// URL for any later share.
					shareURL = sharebean.getShareurl();
					shareURL = shareURL+"101";
					sharebean.setShareurl(shareURL);
					Logger.fastLog("shareURl_send:"+shareURL);
					Intent intent = new Intent(this, WXEntryActivity.class);
					intent.putExtra("weixinfen","buySucess");
					// WXEntryActivity gets the bean plus the target kind, friend here and quan in
					// the next case.
					intent.putExtra("weixinshare", "friend");
					intent.putExtra("shareactivity", sharebean);// 传递
					startActivity(intent);
				} else {
					MyApplication.showToast("请安装微信应用");
				}
				break;
			case R.id.ll_shared_weixinquan:
				if (shareDialog != null && shareDialog.isShowing()) {
					shareDialog.dismiss();
				}
				if (wxapi.isWXAppInstalled()) {
					Logger.fastLog("分享到朋友圈");
					shareURL = sharebean.getShareurl();
					shareURL = shareURL+"102";
					Logger.fastLog("shareURl_send:"+shareURL);
					sharebean.setShareurl(shareURL);
					Intent intent = new Intent(this, WXEntryActivity.class);
					intent.putExtra("weixinfen","buySucess");
					intent.putExtra("weixinshare", "quan");
					intent.putExtra("shareactivity", sharebean);
					startActivity(intent);
				} else {
					MyApplication.showToast("请安装微信应用");
				}
				break;
			case R.id.ll_shared_qqzone:
				if (shareDialog != null && shareDialog.isShowing()) {
					shareDialog.dismiss();
				}
				Logger.fastLog("分享到qq空间");
				shareURL = sharebean.getShareurl();
				shareURL = shareURL+"104";
				Logger.fastLog("shareURl_send:"+shareURL);
				sharebean.setShareurl(shareURL);
				Intent qqzone = new Intent(this, ShareToQqActivity.class);
				qqzone.putExtra("shareactivity", sharebean);// 传数据
				startActivity(qqzone);
				break;
			case R.id.ll_shared_sina:
				if (shareDialog != null && shareDialog.isShowing()) {
					shareDialog.dismiss();
				}
				Logger.fastLog("分享到sina");
				shareURL = sharebean.getShareurl();
				shareURL = shareURL+"103";
				Logger.fastLog("shareURl_send:"+shareURL);
				sharebean.setShareurl(shareURL);
				Intent intent_blog = new Intent(this, ShareToWeiboActivity.class);
				intent_blog.putExtra("shareactivity", sharebean);
				startActivity(intent_blog);
				break;
			case R.id.shared_cancel:
				if (this.shareDialog != null
						&& this.shareDialog.isShowing()) {
					this.shareDialog.dismiss();
				}
				break;
			case R.id.btn_call: // 弹出对话框，拨打电话
				// The number dialed comes from CoachState.endDate. After the dialer starts, a
				// dialog offers staying (no listener) or going home.
				String phone = CoachState.endDate;
				Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				startActivity(call);
				new TipDialog(this, "提示", "下一步你要做什么？", new String[] { "留在该页面", "去主页" }, new View.OnClickListener[] { null,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								goHome();
							}
						} }).show();
				break;
			case R.id.img_btn_rush_lottery:// 抢红包
				Intent kickback = new Intent(this, MyKickBackActivity.class);
				kickback.putExtra("orders", orders);
				// Request code 100 is used for both this and drawLottery; onActivityResult
				// branches on resultCode only.
				startActivityForResult(kickback, 100);
				break;
			case R.id.btn_continue_order:// 继续购票
				goHome();
				break;
			case R.id.btn_order_detail:// 订单详情
				Intent detail = new Intent(this, OrderDetailActivity.class);
				detail.putExtra("orders", orders);
				detail.putExtra("OrderTAG", 22);
				startActivity(detail);
				break;

            case R.id.tv_success_sharefr://分享给好友
				// Night wins: with isLoaded and isNight the click opens the lottery, and every
				// other case opens the share flow.
				if(CoachState.isLoaded)
				{
					if(CoachState.isNight)
					{
						drawLottery();
					}else if(CoachState.isFree)
					{
						share();
					}else{
						share();
					}
				}else{
					share();
				}

				break;
			case R.id.btn_continue_pay:
				// When flagV is true the order is treated as timed out: a toast is shown and the
				// user goes home instead of paying.
				if(CoachState.flagV)
				{
					MyApplication.showToast("订单"+orders.getOrderno()+"已超时！~~已自动取消");
					goHome();
					break;
				}
				fetchUnpaidOrder(); //继续支付检查未支付详情
				break;
			case R.id.btn_cance_order:
				if (CoachState.flagV) {
					MyApplication.showToast("订单"+orders.getOrderno()+"已超时！~~已自动取消");
					goHome();
					break;
				}
				// A zero queryType falls back to 3, so the tip reads "一天内3次…".
				int times = CoachState.queryType;
				if(TextUtils.isEmpty(times+"")||times==0)
					times=3;
				String tipStr = "一天内" + times
						+ "次申请车票成功后取消订单，当日将不能再在网站购票！";
				// "确认" runs CancelOrderListener, whose result arrives through hander and goes
				// home.
				tipDialog = new TipDialog(PayResultActivity.this, "", tipStr,
						new String[] { "取消", "确认" }, new View.OnClickListener[] { new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								tipDialog.dismiss();
							}
						}, new CancelOrderListener() });
				tipDialog.show();
				break;
			case R.id.btn_orders:// 订单退单查询（购票异常）
				startActivity(new Intent(this, UnfinishedOrderActivity.class));// 跳到待出行订单列表
				// Finishing here keeps this page from coming back when the user leaves the order
				// list.
				this.finish();
				break;
			case R.id.btn_orderfail_gohome:// 购票失败返回主页
				// Uses the base class right-button action, the same one onLeftButtonClick uses.
				onRightButtonClick(rightButton);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 100 to 102 come back from the kickback and lottery screens. For 101 and 102 the
		// returned intent is reused and retargeted, so data must not be null, and this page
		// closes.
		if (resultCode == 100)// 返回主界面
			goHome();
		else if (resultCode == 101) {// 订单详情
			data.setClass(this, OrderDetailActivity.class);
			startActivity(data);
			finish();
		} else if (resultCode == 102) { // 跳到主页指定页
			data.setClass(this, HomeGroupActivity.class);
			data.putExtra("homegroup_tag", 4);
			startActivity(data);
			finish();
		}

	}

	/***
	 * 分享抽奖
	 */
	private void drawLottery() {
		Intent draw = new Intent(this, DrawLottryActivity.class);
		draw.putExtra("orderno", orders.getOrderno());
		startActivityForResult(draw, 100);
	}

	/***
	 * 返回主页并关闭当前页面
	 */
	private void goHome() {
		startActivity(new Intent(this, HomeGroupActivity.class));
		finish();
	}

	/**
	 * 确认取消订单
	 */
	class CancelOrderListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// userId comes from init; passing hander makes a finished cancel go home.
			server.cancelOrderByNo(CoachUrls.imageHost, orders.getOrderno(), userId, hander);
		}
	}

	/**
	 * The left button does the same as the right one.
	 */
	@Override
	protected void onLeftButtonClick(TextView btn) {
		/** 用于购票出现异常状态时强制进入主页时界面的定义 */
		onRightButtonClick(btn);
	}

	/**
	 * 继续支付时调用查询未支付详情
	 */
	private void fetchUnpaidOrder() {
		// Flow: getUnfinishedPay returns the unpaid order, and onResult refreshes its expiry and
		// calls goToPay.
		TypedHandler<PayUnfinishOrder> callback = new TypedHandler<PayUnfinishOrder>() {
			@Override
			protected void onResult(PayUnfinishOrder data) {
				// The remaining time from the server updates the order's expiry before the order
				// goes to PayActivity.
				orders.setExpiretime(data.getRemainTime());
				goToPay();
			}

			@Override
			protected void onStringResult(String result) {
				// A string result instead of data closes this page.
				finish();
			}

			@Override
			protected void onDataMessage(String msg) {
				try {
					dialog.dismiss(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onStatusMessage(String msg) {
				dialog.show(msg);
			}

			@Override
			protected void onOtherMessage(Message msg) {
			}
		};
		server.getUnfinishedPay(CoachUrls.apiHost, orders.getOrderno(), userId, callback);
	}

	/**
	 * 继续支付
	 */
	private void goToPay() {
		// A fresh service loads the pay ways; the result opens PayActivity with the order and the
		// list, then closes this page.
		OrderPayService service = new OrderPayService();
		TypedHandler<ArrayList<WayOfPay>> callback = new TypedHandler<ArrayList<WayOfPay>>() {

			@Override
			protected void onResult(ArrayList<WayOfPay> payways) {
				Intent i = new Intent(PayResultActivity.this, PayActivity.class);
				i.putExtra("Orders", orders);
				i.putExtra("WayOfPaylist", payways);
				PayResultActivity.this.startActivity(i);
				PayResultActivity.this.finish();
			}

			@Override
			protected void onDataMessage(String msg) {
				try {
					dialog.dismiss(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onStatusMessage(String msg) {
				dialog.show(msg);
			}

			@Override
			protected void onOtherMessage(Message arg0) {
			}

			@Override
			protected void onStringResult(String result) {
			}
		};
		service.loadPayWays(callback);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed, so the page can be left only through its buttons or the
			// title bar.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/***
	 * 弹出分享对话框
	 */
	private void showShareDialog() {
		// A full-width dialog anchored at the bottom; the decor padding is cleared so its content
		// reaches the screen edges.
		shareDialog = new Dialog(PayResultActivity.this, R.style.theme_dialog_canlendar);
		Window window = shareDialog.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
		View contentview = getLayoutInflater().inflate(R.layout.shared_dialog, null);
		// 为分享按钮设置监听
		View ll_shared_weixinfriend = contentview.findViewById(R.id.ll_shared_weixinfriend);
		View ll_shared_weixinquan = contentview.findViewById(R.id.ll_shared_weixinquan);
		View ll_shared_qqzone = contentview.findViewById(R.id.ll_shared_qqzone);
		View ll_shared_sina = contentview.findViewById(R.id.ll_shared_sina);
		TextView shared_cancel = (TextView) contentview.findViewById(R.id.shared_cancel);
		// Each of these ids is handled in setListenerAction.
		ll_shared_weixinfriend.setOnClickListener(this);
		ll_shared_weixinquan.setOnClickListener(this);
		ll_shared_qqzone.setOnClickListener(this);
		shared_cancel.setOnClickListener(this);
		ll_shared_sina.setOnClickListener(this);
		shareDialog.setContentView(contentview);
		if (shareDialog != null && !shareDialog.isShowing()) {
			shareDialog.show();
		}
	}
	/**
	 *参与红包分享
	 */
	private void share(){
		// Fresh share data is fetched only when both isFree and isLoaded are true; otherwise the
		// current sharebean is shared as is.
		if(CoachState.isFree&&CoachState.isLoaded){
			lotteryServer = new FestivityApi();
			TypedHandler<ShareBean> h = new TypedHandler<ShareBean>() {

				@Override
				protected void onStringResult(String arg0) {
					MyApplication.showToast(arg0);
				}
				@Override
				protected void onResult(ShareBean data) {
					sharebean = data;
					String shareurl=sharebean.getShareurl();
					// substring(0, 4) needs a URL of at least four characters, otherwise it throws
					// StringIndexOutOfBoundsException. Relative paths are expanded the same way as
					// in onPayData.
					String isH =shareurl.substring(0,4);
					if(!"http".equals(isH))//不是完整网址时拼接完整地址
					{
						String url = CoachUrls.webBaseUrl+shareurl+".html";
						sharebean.setShareurl(url);
					}
					Logger.fastLog("getURl:"+data.getShareurl());
					// The dialog opens only after the data arrives, so every share target uses the
					// fetched bean.
					showShareDialog();
				}

				@Override
				protected void onDataMessage(String arg0) {
					try {
						dialog.dismiss(arg0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void onStatusMessage(String arg0) {
					dialog.show(arg0);
				}

				@Override
				protected void onOtherMessage(Message arg0) {

				}
			};
			lotteryServer.fetchShareInfo(userId, orders.getOrderno(), h);
		}else{
			showShareDialog();
		}
	}
}

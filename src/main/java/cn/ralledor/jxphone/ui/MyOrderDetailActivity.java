/*
 * Shows one order passed in the "orders" extra, with its tickets as swipeable pages in a
 * ViewPager. onResume builds one TicketPageView per ticket, wires the adapter, transformer and
 * page listener, and reads the first page's tagged Ticket into ticket2. ticket2 drives the refund
 * button's state and the change-ticket request. The order's text fields are then filled from the
 * Orders object. Clicks read the order number, so they assume onResume has already loaded an
 * order.
 */
package cn.ralledor.jxphone.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.MyApplication;
import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.bean.Orders;
import cn.ralledor.jxphone.bean.Ticket;
import cn.ralledor.jxphone.config.AppConfig;
import cn.ralledor.jxphone.server.OrderServer;
import cn.ralledor.jxphone.ui.adapter.MyViewPagerAdapter;
import cn.ralledor.jxphone.ui.view.TicketPageView;
import cn.ralledor.jxphone.util.LogUtil;
import cn.ralledor.jxphone.util.ZoomOutPageTransformer;
import cn.ralledor.jxphone.view.LoadingDialog;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyOrderDetailActivity extends BaseActivity {

	/**
	 * Refreshed from the order at the start of every click, before requestTicketChange uses it.
	 */
	private String mordernum;
	private String ticketstate;
	Orders order;
	/**
	 * The Ticket of the page currently treated as active. It is set only by initTicketState from a
	 * page's tag.
	 */
	Ticket ticket2;
	private GestureDetector mGesture = null;
	OrderServer orderServer;
	LoadingDialog progressDialog;
	private ArrayList<Ticket> tickets;
	ArrayList<View> mLists;

	private String ticketType;

	private FrameLayout ll_orderticket;

	@com.ta.a.b
	private LinearLayout grivd_main;

	private RelativeLayout ls_orderdetails;

	@com.ta.a.b
	private TextView order_tui;

	/**
	 * With these defaults, initViews disables the change button and leaves the refund button
	 * enabled.
	 */
	private boolean isgai = false;

	private boolean istui = true;

	private MyViewPagerAdapter adapter;

	private ViewPager myviewpager;

	private Context context;

	@com.ta.a.b
	private TextView order_gai;

	@com.ta.a.b
	private TextView od_ordernonew;

	@com.ta.a.b
	private TextView od_departtime;

	@com.ta.a.b
	private TextView od_departstation;

	@com.ta.a.b
	private TextView od_rechstation;

	@com.ta.a.b
	private TextView od_ordercc;

	@com.ta.a.b
	private TextView od_timeordernonew;

	@com.ta.a.b
	private TextView od_timeordernostate;

	@com.ta.a.b
	private TextView od_ordertotal;

	@com.ta.a.b
	private TextView od_ordercount;

	@com.ta.a.b
	private TextView od_baoxiancount;

	/**
	 * The pattern "#.00" always prints two decimals with an optional integer part. For example,
	 * 12.5 becomes "12.50" and 0.5 becomes ".50".
	 */
	private String formatPrice(Double prices) {
		return new DecimalFormat("#.00").format(prices);
	}

	@Override
	public void setListenerAction(View view) {
		mordernum = order.getOrderno();
		switch (view.getId()) {
		// The hint to swipe appears only when the order holds more than one ticket.
		case 2131296431 :
			if (tickets.size() > 1) {
				MyApplication.sendObjMessage("请左右滑动查看订单");
			}
			break;
		case R.id.order_gai :
			// 往接口里传票的id
			requestTicketChange();
			break;
		default :
			break;
		}
	}
	
	public void setButtonDisabled(TextView textView) {
		textView.setBackgroundColor(this.getResources().getColor(R.color.btn_bg));
		textView.setTextColor(this.getResources().getColor(R.color.btn_text_disable));
		textView.setEnabled(false);
	}

	public void updateTicketState(Ticket ticket) {
		// The state is read from ticket2, which initTicketState sets to the same ticket just
		// before calling. "0" disables the button as "已退", "1" enables it as "退票", and any other
		// non-empty value disables it as "退票". A null or empty state leaves the button untouched.
		ticketstate = ticket2.getState();
		LogUtil.debug("票的状态：" + ticket2.getUsername() + "   " + ticket2.getState());

		if (ticketstate != null && !ticketstate.equals("")) {

			if (ticketstate.equals("1") || ticketstate.equals("0")) {
				if (ticketstate.equals("0")) {
					setButtonDisabled(order_tui);
					order_tui.setText("已退");
				} else if (ticketstate.equals("1")) {
					setButtonEnabled(order_tui);
					order_tui.setText("退票");
				}
			} else {
				setButtonDisabled(order_tui);
				order_tui.setText("退票");
			}

		}
	}

	@SuppressLint("InlinedApi")
	@Override
	public void initViews() {
		setTitleWithButtons(getString(R.string.title_my_order), R.drawable.bg_backbtn_style, R.drawable.bg_title_style);
		// Picks the layout weight of the ticket area from the screen width. At most 800 gives
		// weight 5, exactly 854 gives 4, and anything else gives 3. For example, 720 gives 5,
		// while 820 and 1080 both give 3.
		if (AppConfig.screenWidth <= 800) {
			ll_orderticket.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 5));
		} else if (AppConfig.screenWidth == 854) {
			ll_orderticket.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 4));
		} else {
			ll_orderticket.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 3));
		}

		// isgai 为 false 时禁用改签按钮，istui 为 false 时禁用退票按钮
		if (!istui) {
			setButtonDisabled(order_tui);
		}

		if (!isgai) {
			setButtonDisabled(order_gai);
		}

	}

	public void setButtonEnabled(TextView textView) {
		// Undoes setButtonDisabled by restoring the style drawable, the normal text colour and the
		// enabled flag.
		textView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_me_color_style));
		textView.setTextColor(this.getResources().getColor(R.color.btn_text_normal));
		textView.setEnabled(true);
	}

	public void initTitleFeature() {

		// Blanks freeflag on every ticket of the loaded order. It runs after the ticket pages have
		// been built.
		for (int i = 0; i < tickets.size(); i++) {
			tickets.get(i).setFreeflag("");
		}

	}

	public void loadLayoutFromName() {

		// The fields are filled only when an order was read from the intent. Otherwise the
		// "没有详细信息" message is sent.
		if (order != null && !"".equals(order)) {
			od_ordernonew.setText("订  单  号 : " + order.getOrderno());
			od_departtime.setText("乘车时间 : " + order.getDepartdate() + " " + order.getDeparttime());
			od_departstation.setText(order.getDepartname());
			od_rechstation.setText(order.getReachname());
			od_departstation.getPaint().setFakeBoldText(true);
			od_rechstation.getPaint().setFakeBoldText(true);
			od_ordercc.setText("班次 : " + order.getSchedulecode());
			od_timeordernonew.setText("订单时间 : " + order.getCreatetimenew());
			// The total is rendered red through HTML, with the service fee shown in parentheses
			// after it.
			od_ordertotal.setText(Html.fromHtml("订单总额 : <font color='red'>¥" + order.getTotalprice()
					+ "</font>（含手续费¥" + order.getServiceprice() + "）"));
			od_ordercount.setText("票数：" + order.getTicketcount() + "张");
			od_baoxiancount.setText("保险数：" + order.getInsurenum() + "张");
			/* 显示车票状态 */
			MyApplication.setStatusText(order.getOrderStatus(), od_timeordernostate);
		}
		else {
			MyApplication.sendObjMessage("没有详细信息");
		}
	}

	public void requestTicketChange() {
		// Creates a fresh server and loading dialog on each request. It uses mordernum, set on
		// click, and the id of the active ticket2.
		orderServer = new OrderServer();
		progressDialog = new LoadingDialog(this, orderServer);
		orderServer.changeTicket(mordernum, ticket2.getId(), new TicketChangeCallback(this));
	}

	/**
	 * 更新车票状态ui
	 * 
	 * @param view 以车票为 tag 的页面
	 */
	public void initTicketState(View view) {
		// The page's tag must be a Ticket, or this cast throws.
		ticket2 = (Ticket) view.getTag();
		updateTicketState(ticket2);
	}

	public void createTicketPages(ArrayList<Ticket> tickets) {
		// One page per ticket, in order. mLists must already exist, which is why onResume creates
		// it first.
		for (int i = 0; i < tickets.size(); i++) {
			TicketPageView ticketPageView = new TicketPageView(MyOrderDetailActivity.this, tickets.get(i), order);
			mLists.add(ticketPageView.getView());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		Serializable serializableExtra = intent.getSerializableExtra("orders");
		// Without an "orders" extra, nothing is built or shown.
		if (serializableExtra != null) {
			order = (Orders) serializableExtra;
			tickets = order.getTicket();
			intent.getStringExtra("ticketid");

			// A new list on each resume, so the pages are rebuilt rather than appended to the old
			// ones.
			mLists = new ArrayList<View>();
			createTicketPages(tickets);
			myviewpager.setOnPageChangeListener(new TicketPageChangeListener(MyOrderDetailActivity.this));
			adapter = new MyViewPagerAdapter(MyOrderDetailActivity.this, mLists);
			myviewpager.setAdapter(adapter);
			myviewpager.setPageTransformer(true, new ZoomOutPageTransformer());

			// Assumes at least one ticket. An empty ticket list makes get(0) throw.
			View view = mLists.get(0);
			if (mLists.size() > 1) {
				// The right-hand indicator appears only when there is more than one page to swipe
				// to.
				tv_detail_right.setVisibility(View.VISIBLE);
			}

			initTicketState(view);

			intent.getIntExtra("OrderTAG", 11);

			initTitleFeature();

			// 初始化部分字段,不会显示为空
			loadLayoutFromName();
		}

	}

	@com.ta.a.b
	TextView tv_detail_right;

	@com.ta.a.b
	TextView tv_detail_left;

}

/*
 * Shows one ticket order's details, first from the Orders object passed in the "orders" intent
 * extra and then again from a server lookup. init fills the ticket list and text views from that
 * order, then asks OrderServer for a fresh copy by passenger phone and order number. When the
 * reply arrives, baseHandler's onResult replaces order and tickets and repeats the same steps:
 * build the adapter, clear the flags, show the details. The loading dialog follows the handler's
 * status and data messages. Leaving the screen sets RESULT_OK only when CoachState.isOnline is
 * false.
 */
package cn.ralledor.phone.coach.order.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.festicity.ui.DrawLottryActivity;
import cn.ralledor.phone.coach.order.api.OrderServer;
import cn.ralledor.phone.coach.order.adapter.GridViewAdapter;
import cn.ralledor.phone.coach.order.bean.Orders;
import cn.ralledor.phone.coach.ticket.bean.Ticket;

import com.ta.a.b;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetailActivity extends BaseActivity {

	@b
	private LinearLayout grivd_main;
	private GridViewAdapter viewAdapter;
	private ListView ls_orderdetails;
	/** 车票信息的集合 */
	private ArrayList<Ticket> tickets;
	@b
	private TextView od_ordercount, // 数量
			od_ordertotal, // 金额
			od_ordernonew, // 订单号
			od_timeordernonew, // 订单时间
			od_departtime, od_departstation, od_rechstation, od_timeordernostate, // 详细信息
			od_ordercc;// 班次;
	@b
	private TextView tv_choujiang;
	private TextView tv_addschedule;
	private Orders order;
	private ScrollView orderdetial_scroll;
	private View xuxian;
	@b
	private TextView od_baoxiancount;
	private OrderServer orderServer;
	private LoadingDialogHelper progressDialog;

	@Override
	public void init() {
		setTitleBarIcons(getString(R.string.title_order_detail),
				R.drawable.back, 0);
		// The condition is strictly above 11, so API 11 and older skip the software layer call on
		// xuxian.
		if (Build.VERSION.SDK_INT > 11) {
			xuxian.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// The passed-in order is shown at once, so the screen is filled before the server reply
		// replaces it.
		Serializable orderse = getIntent().getSerializableExtra("orders");
		if (orderse != null) {
			order = (Orders) orderse;
			tickets = order.getTicket();
			viewAdapter = new GridViewAdapter(this, order);
			ls_orderdetails.setAdapter(viewAdapter);
			// Flags are cleared after the adapter is built and before the text is filled, the same
			// order onResult uses.
			clearTicketFreeFlags();
			showOrderDetail();

		}
		// The loading dialog is tied to orderServer, so both are created before the query that
		// drives the dialog.
		orderServer = new OrderServer();
		progressDialog = new LoadingDialogHelper(this, orderServer);
		// queryOrder sends the request only when both phone and order number are non-empty;
		// otherwise the passed-in order stays on screen.
		queryOrder(order.getPassengerphone(), order.orderno);
	}

	/**
	 * Receives the order query's progress and result: status messages open the loading dialog,
	 * data messages close it, and onResult redraws the screen.
	 */
	private TypedHandler<Orders> baseHandler = new TypedHandler<Orders>() {

		@Override
		protected void onStatusMessage(String msg) {
			progressDialog.show(msg);

		}

		@Override
		protected void onDataMessage(String msg) {
			try {
				// Any exception from dismissing the dialog is printed and dropped, so it does not
				// escape the callback.
				progressDialog.dismiss(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onResult(Orders result) {// 查询订单详情
			// The server copy replaces both order and tickets, and a new adapter is set rather
			// than the old one being updated.
			order = result;
			OrderDetailActivity.this.tickets = order.getTicket();

			viewAdapter = new GridViewAdapter(OrderDetailActivity.this, order);
			ls_orderdetails.setAdapter(viewAdapter);
			clearTicketFreeFlags();
			showOrderDetail();
		}

		@Override
		protected void onOtherMessage(Message msg) {

		}

		@Override
		protected void onStringResult(String msg) {

		}
	};

	@Override
	public void setListenerAction(View view) {
		if (view.getId() == R.id.tv_choujiang) {
			// 抽奖
			openLottery();
		}
	}

	@Override
	public void onClick(View v) {
		// The left title button behaves like back; super.onClick still runs afterwards for every
		// clicked view.
		if (v.getId() == R.id.btn_left) {
			if (CoachState.isOnline) {
				finish();
			} else {
				setResult(RESULT_OK);
				finish();
			}
		}
		super.onClick(v);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending messages so a late server reply does not touch the views of a destroyed
		// activity.
		baseHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onBackPressed() {
		// Online, the screen just closes; otherwise the caller also receives RESULT_OK.
		if (CoachState.isOnline) {
			finish();
		} else {
			this.setResult(RESULT_OK);
			finish();
		}

	}

	/**
	 * 清空每张车票的 freeflag
	 */
	public void clearTicketFreeFlags() {
		// Sets every ticket's freeflag to the empty string; tickets must already be set from an
		// order.
		for (int i = 0; i < this.tickets.size(); i++) {
			tickets.get(i).setFreeflag("");
		}
	}

	/**
	 * 显示订单详细信息
	 */
	public void showOrderDetail() {
		if (order != null) {
			od_ordernonew.setText(order.getOrderno());
			od_departtime.setText(order.getDepartdate() + " "
					+ order.getDeparttime());
			od_departstation.setText(order.getDepartname());
			od_rechstation.setText(order.getReachname());
			// 站名加粗
			od_departstation.getPaint().setFakeBoldText(true);
			od_rechstation.getPaint().setFakeBoldText(true);
			// Concatenating with "" turns the schedule code into text for setText.
			od_ordercc.setText(order.getSchedulecode() + "");
			String time = order.getCreatetimenew();
			od_timeordernonew.setText(time);
			od_ordertotal.setText(order.getTotalprice());
			MyApplication.setOrderStatusText(order.getOrderStatus(),
					od_timeordernostate);
			String hasjiangcount = StringUtils.safeString(order.getIslotter());
			// The lottery entry is visible only when CoachState.isLoaded is true and islotter
			// reads "0"; for example, isLoaded true with islotter "1" hides it.
			if (CoachState.isLoaded && "0".equals(hasjiangcount)) {
				tv_choujiang.setVisibility(View.VISIBLE);
			} else {
				tv_choujiang.setVisibility(View.GONE);
			}
			ArrayList<Ticket> tis = order.getTicket();
			// Only the first ticket is checked; a value of 1 shows tv_addschedule, and any other
			// value leaves its visibility as it was.
			if (tis != null && tis.size() > 0) {
				Ticket ti = tis.get(0);
				if (ti.getIsaddschedule() == 1) {
					tv_addschedule.setVisibility(View.VISIBLE);
				}
			}
			// Scrolls back to the top after the views are refilled.
			orderdetial_scroll.smoothScrollTo(0, 0);
		} else {
			MyApplication.showToast("没有详细信息");
		}
	}

	/**
	 * 打开抽奖页面
	 */
	private void openLottery() {
		Intent intent = new Intent(OrderDetailActivity.this,
				DrawLottryActivity.class);
		// The lottery screen receives the order number under the "orderno" key.
		intent.putExtra("orderno", order.getOrderno());// 传订单号过去
		startActivity(intent);
	}

	/**
	 * 通过电话号码和订单号查询订单
	 */
	private void queryOrder(String phone, String orderNo) {
		if (!StringUtils.isEmpty(phone) && !StringUtils.isEmpty(orderNo)) {
			orderServer.queryNonMemberOrders(baseHandler, phone, orderNo);
		}
	}

}

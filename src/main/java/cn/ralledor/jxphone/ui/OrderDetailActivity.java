/*
 * Shows one order passed in the "orders" intent extra, with its stations, times, totals, counts
 * and status, and lists its tickets through GridViewAdapter. Everything is loaded in onResume, so
 * when the extra is absent the screen keeps only the title set in initViews. Before the labels are
 * filled, the free flag of every ticket is set to an empty string.
 */
package cn.ralledor.jxphone.ui;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralledor.jxphone.MyApplication;
import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.bean.Orders;
import cn.ralledor.jxphone.bean.Ticket;
import cn.ralledor.jxphone.ui.adapter.GridViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetailActivity extends BaseActivity {

	@com.ta.a.b
	private TextView od_departstation;
	@com.ta.a.b
	private TextView od_departtime;
	@com.ta.a.b
	private TextView od_rechstation;
	@com.ta.a.b
	private TextView od_ordernonew;
	@com.ta.a.b
	private TextView od_ordercc;
	@com.ta.a.b
	private TextView od_ordertotal;
	@com.ta.a.b
	private TextView od_timeordernonew;
	@com.ta.a.b
	private TextView od_ordercount;
	@com.ta.a.b
	private TextView od_baoxiancount;
	@com.ta.a.b
	private TextView od_timeordernostate;
	@com.ta.a.b
	private LinearLayout grivd_main;
	private ListView ls_orderdetails;
	private Orders order;
	private ArrayList<Ticket> tickets;
	private GridViewAdapter viewAdapter;

	@Override
	public void initViews() {
		setTitleWithButtons(getString(R.string.order_details_title),
				R.drawable.title_back, R.drawable.headview);
	}

	/**
	 * 清空车票的免费标记
	 */
	public void initTitleFeature() {
		for (int i = 0; i < tickets.size(); i++) {
			Ticket temp = tickets.get(i);
			temp.setFreeflag("");

		}

	}

	/**
	 * 视图加载
	 */
	public void loadLayoutFromName() {
		// With no order a message is posted and the labels keep their layout defaults.
		if (order == null || "".equals(order)) {
			MyApplication.sendObjMessage("没有详细信息");
			return;
		}
		od_ordernonew.setText("订  单  号 : " + order.getOrderno());
		od_departtime.setText("乘车时间 : " + order.getDepartdate() + " "
				+ order.getDeparttime());
		od_departstation.setText(order.getDepartname());
		od_rechstation.setText(order.getReachname());
		od_departstation.getPaint().setFakeBoldText(true);
		od_rechstation.getPaint().setFakeBoldText(true);
		od_ordercc.setText("班次 : " + order.getSchedulecode());
		od_timeordernonew
				.setText("订单时间 : " + order.getCreatetimenew());
		// Total and service price are inserted unformatted into HTML, with the total shown in red.
		od_ordertotal.setText(Html.fromHtml("订单总额 : <font color='red'>¥"
				+ order.getTotalprice() + "</font>（含手续费¥"
				+ order.getServiceprice() + "）"));
		od_ordercount.setText("票数：" + order.getTicketcount() + "张");
		od_baoxiancount.setText("保险数：" + order.getInsurenum() + "张");
		MyApplication.setStatusText(order.getOrderStatus(),
				od_timeordernostate);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		Serializable ser = intent.getSerializableExtra("orders");
		// The adapter is built from the whole order, while the tickets list is the same order's
		// ticket list, so the flag reset below acts on that order's tickets.
		if (ser != null) {
			order = (Orders) ser;
			tickets = order.getTicket();
			@SuppressWarnings("unused")
			String ticketids = intent.getStringExtra("ticketid");
			viewAdapter = new GridViewAdapter(this, order);
			ls_orderdetails.setAdapter(viewAdapter);
			intent.getIntExtra("OrderTAG", 11);
			initTitleFeature();
			loadLayoutFromName();
		}
	}


	@Override
	public void setListenerAction(View v) {

	}

}

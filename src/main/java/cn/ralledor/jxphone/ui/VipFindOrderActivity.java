/*
 * Lists the member's orders in two tabs, current (state "0") and history (state "1"). Each load
 * asks OrderServer.queryVipOrders for page 1 with up to allcount rows. The "lscuserrepay" array of
 * the reply is parsed into Orders, and a fresh OrderInfoAdapter is set on the list each time; a
 * "notiongrid" value of "true" shows tv_nomessage instead. onResume reloads the current tab.
 * itemClickListener opens BuyedOrderDetialActivity for an order unless its status is "03".
 */
package cn.ralledor.jxphone.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralledor.jxphone.MyApplication;
import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.bean.Orders;
import cn.ralledor.jxphone.bean.VipUser;
import cn.ralledor.jxphone.server.OrderServer;
import cn.ralledor.jxphone.ui.adapter.OrderInfoAdapter;
import cn.ralledor.jxphone.ui.handler.ResponseHandler;
import cn.ralledor.jxphone.util.JsonUtils;
import cn.ralledor.jxphone.view.LoadingDialog;

import com.ta.a.b;
import com.ta.f.a.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class VipFindOrderActivity extends BaseActivity {

	@b
	private RadioButton inorderinfo;
	@b
	private RadioButton beforeorderinfo;
	@b
	private TextView tv_order_line1;
	@b
	private TextView tv_order_line2;

	@b
	static ListView orderiteminfo;
	/**
	 * Page size sent with every query; only page 1 is ever requested here.
	 */
	private int allcount = 100;

	private OrderServer orderServer;
	LoadingDialog progressDialog;

	private a config;
	private VipUser user;
	private String vipid;

	@b
	TextView tv_nomessage;
	private OrderInfoAdapter vipOrderinfoAdapter;

	/**
	 * Passed as a class to OrderInfoAdapter, together with the row layout item_vipuserinfo_child.
	 */
	public static class ViewHolder {
		public TextView tv_item_time;
		public RelativeLayout rl_order_list_item;
		public TextView tv_state_order;
		public TextView tv_item_start;
		public TextView tv_item_end;
		public TextView tv_orderinfo;
	}

	@Override
	public void initViews() {
		setTitleWithButtons(getString(R.string.title_vip_order), R.drawable.back, R.drawable.menu);
		orderServer = new OrderServer();
		progressDialog = new LoadingDialog(this, orderServer);
		config = MyApplication.getDbHelper();
		user = config.a(VipUser.class);
		if ((user.getUserid() != null) || (!"".equals(user.getUserid()))) {
			vipid = user.getUserid();
		}
		// The current tab starts checked, matching the state "0" that onResume loads.
		inorderinfo.setChecked(true);
	}

	public void loadOrders(int pageno, String repayState) {
		// Numbers go to the server as strings, e.g. page 1 and size 100 become "1" and "100".
		orderServer.queryVipOrders(vipid, repayState, pageno + "",
				allcount + "", new ResponseHandler() {
					@Override
					public void success(JSONObject object) {
						try {
							// getString throws JSONException when "notiongrid" is absent. Such a
							// reply is caught below and leaves the list as it was.
							if ((object.getString("notiongrid") != null)
									&& ("true".equals(object
											.getString("notiongrid")))) {
								Toast.makeText(VipFindOrderActivity.this,
										"无会员无订单信息", Toast.LENGTH_SHORT).show();
								tv_nomessage.setVisibility(View.VISIBLE);
							} else {
								tv_nomessage.setVisibility(View.GONE);
								// getJSONArray likewise throws if "lscuserrepay" is missing or is
								// not an array.
								JSONArray ja = object.getJSONArray("lscuserrepay");
								ArrayList<Orders> orders = JsonUtils.parseArray(
										ja.toString(), Orders.class);
								showOrderList(orders);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}

	public void showOrderList(ArrayList<Orders> orders) {
		// Each load builds a new adapter instead of refreshing the old one.
		vipOrderinfoAdapter = new OrderInfoAdapter(this,
				R.layout.item_vipuserinfo_child, orders, ViewHolder.class,
				this);
		orderiteminfo.setAdapter(vipOrderinfoAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		tv_order_line2.setBackgroundColor(0);
		tv_order_line1.setBackgroundColor(R.color.txt_orange);
		// Both branches load page 1 of current orders. When an adapter already exists, it is
		// emptied first so old rows disappear while the reply is awaited.
		if (vipOrderinfoAdapter != null) {
			vipOrderinfoAdapter.clearData();
			vipOrderinfoAdapter.notifyDataSetChanged();
			loadOrders(1, "0");

		} else { // 第一次创建页面时加载此数据
			loadOrders(1, "0");
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		// 点击订单
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// A null status ignores the tap, and "03" marks a ticket-issue failure and shows a
			// toast. Any other order is passed whole as the "successOrderInfo" extra, with
			// "goMain" set to 2.
			Orders bao = (Orders) parent.getAdapter().getItem(position);
			String orderstate = bao.getOrderstatus();
			if (orderstate != null) {
				// 出票失败(`ordstatus`=03)
				if ("03".equals(orderstate)) {
					Toast.makeText(VipFindOrderActivity.this, "订单出票失败",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(VipFindOrderActivity.this,
							BuyedOrderDetialActivity.class);
					intent.putExtra("successOrderInfo", bao);
					intent.putExtra("goMain", 2);
					startActivity(intent);
				}
			}
		}
	};

	@Override
	public void setListenerAction(View view) {
		switch (view.getId()) {
		// 点击进行订单
		case R.id.inorderinfo:
			// On this tab the colours change only when an adapter already exists, whereas the
			// history tab sets them every time.
			if (vipOrderinfoAdapter != null) {
				vipOrderinfoAdapter.clearData();
				vipOrderinfoAdapter.notifyDataSetChanged();
				tv_order_line2.setBackgroundColor(0);
				tv_order_line1.setBackgroundColor(R.color.txt_orange);
			}

			loadOrders(1, "0");
			break;
		// 点击历史订单
		case R.id.beforeorderinfo:
			if (vipOrderinfoAdapter != null) {
				vipOrderinfoAdapter.clearData();
				vipOrderinfoAdapter.notifyDataSetChanged();
			}
			tv_order_line2.setBackgroundColor(R.color.txt_orange);
			tv_order_line1.setBackgroundColor(0);
			loadOrders(1, "1");
			break;
		}
	}
}

/*
 * Lists the current user's orders waiting for review. init builds an OrderNoReviewAdapter over an
 * empty list, then loadUnreviewedOrders fills it from OrderServer.queryWaitAssessment. Each
 * response switches between the list and a no-result view. Row buttons open an order's details or
 * its review screen. A successful review reloads the list, and the no-result view's button opens
 * HomeGroupActivity.
 */
package cn.ralledor.phone.coach.order.ui;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.coach.help.adapter.OrderNoReviewAdapter;
import cn.ralledor.phone.coach.order.api.OrderServer;
import cn.ralledor.phone.coach.order.bean.Orders;
import cn.ralledor.phone.ui.HomeGroupActivity;
import cn.ralledor.phone.user.bean.VipUser;

import com.ta.a.b;

import java.util.ArrayList;
import java.util.List;

public class VipNoReviewActivity extends BaseActivity {
	@b
	private ListView list_toreview;
	private OrderNoReviewAdapter adapter;
	private List<Orders> orders;
	private VipUser user;
	private RelativeLayout rv_noresult;
	private TextView homepageorder_letgo_tv;
	private OrderServer orderServer;
	private LoadingDialogHelper progressDialog;

	/**
	 * Row holder class handed to the adapter; the two ids setListenerAction handles share the
	 * names of its last two fields.
	 */
	public static class ViewHolder {
		public TextView tv_orderno;
		public TextView tv_ordertime;
		public TextView tv_start_station;
		public TextView tv_end_station;

		@b
		public TextView tv_to_detial;
		@b
		public TextView tv_to_review;
	}

	@Override
	public void init() {

		setTitleBarIcons(
				getString(R.string.title_order_to_review), R.drawable.back, 0);
		orders=new ArrayList<Orders>();
		// The adapter starts on the empty orders list; results replace it later through setData.
		adapter=new OrderNoReviewAdapter(this, R.layout.item_order_to_review, orders, ViewHolder.class, this);
		list_toreview.setAdapter(adapter);
		orderServer=new OrderServer();

		progressDialog = new LoadingDialogHelper(this, orderServer);
		loadUnreviewedOrders();

		homepageorder_letgo_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(VipNoReviewActivity.this,
						HomeGroupActivity.class);
				startActivity(intent);
			}
		});

	}

	@Override
	public void setListenerAction(View v) {
		Intent intent = new Intent();
		// The clicked view's tag must hold the Integer row position, or the unboxing cast throws.
		int position = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.tv_to_detial:
			intent.setClass(this, OrderDetailActivity.class);
			intent.putExtra("orders", orders.get(position));
			startActivity(intent);
			break;
		case R.id.tv_to_review:
			// The "orderNo" extra carries the whole Orders object, not just a number.
			intent.putExtra("orderNo", orders.get(position));
			intent.setClass(this, OrderReviewActivity.class);
			// Request code 113 is the one onActivityResult checks before reloading.
			startActivityForResult(intent, 113);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the review screen returned RESULT_OK; a cancelled review leaves the
		// list as it is.
		if (113 == requestCode && RESULT_OK == resultCode) {
			loadUnreviewedOrders();
		}

	}

	/**
	 * Fetches the current user's orders not yet reviewed. The user is read
	 * again from the database on each call.
	 */
	private void loadUnreviewedOrders() {
		user=MyApplication.initDbHelper().a(VipUser.class);
		orderServer.queryWaitAssessment(user.getUserid(), new TypedHandler<ArrayList<Orders>>() {
			@Override
			protected void onStringResult(String result) {
				// A string result is shown as a toast and the no-result view replaces the list.
				MyApplication.showToast(result);
				list_toreview.setVisibility(View.GONE);
				rv_noresult.setVisibility(View.VISIBLE);
				
			}
			@Override
			protected void onResult(ArrayList<Orders> result) {
				// A null or empty result shows the no-result view. Otherwise the orders field is
				// replaced so setListenerAction indexes the same list the adapter shows.
				if(result==null||result.size()==0)
				{
					list_toreview.setVisibility(View.GONE);
					rv_noresult.setVisibility(View.VISIBLE);
				}else 
				{
					list_toreview.setVisibility(View.VISIBLE);
					rv_noresult.setVisibility(View.GONE);
					orders=result;
					adapter.setData(orders);
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			protected void onDataMessage(String msg) {
				try {
					// A failing dismiss is printed and ignored.
					progressDialog.dismiss(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			protected void onOtherMessage(Message msg) {
			}
			@Override
			protected void onStatusMessage(String msg) {
				progressDialog.show(msg);
			}
		});

	}
}

/*
 * Shows one tab of orders in a pull-to-refresh XListView, with the tab chosen by the integer "TAG"
 * argument read in onCreate. A refresh gesture asks the host OrderFuActivity to load orders for
 * that tab. Results come back as messages to the handler returned by getHandler: what 0 replaces
 * the rows, what 1 empties them, and what 2 ends the refresh animation. The adapter reads the same
 * ArrayList object the fragment fills, so rows and the empty-order panel change only after a
 * message arrives. Tapping a row opens OrderDetailActivity with that order, and the empty-state
 * button leads back to the home screens.
 */
package cn.ralledor.phone.coach.order.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.view.xlistview.XListView;
import cn.ralledor.phone.coach.order.bean.Orders;
import cn.ralledor.phone.coach.order.ui.OrderDetailActivity;
import cn.ralledor.phone.coach.order.ui.OrderFuActivity;
import cn.ralledor.phone.ui.HomeGroupActivity;
import cn.ralledor.phone.ui.HomePageBusOrderActivity;

import com.ta.a.b;

import java.util.ArrayList;

public class OrderFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	@b
	private TextView homepageorder_letgo_tv;
	private XListView listview;
	private ArrayList<Orders> result;
	private InnerAdapter adapter;
	/**
	 * Tab selector from the fragment arguments; 0 and 1 are the only values the refresh, click and
	 * row-binding branches act on.
	 */
	private int TAG;
	private TextView tv_noorderlist_tip;
	private LinearLayout homepageorder_noorder_linear;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must carry an int "TAG"; Bundle.getInt reads a missing key as 0.
		TAG = this.getArguments().getInt("TAG");
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.orderfragment, null);
		listview = (XListView) view.findViewById(R.id.orderfragemtn_listview);
		homepageorder_noorder_linear = (LinearLayout) view
				.findViewById(R.id.homepageorder_noorder_linear);
		tv_noorderlist_tip = (TextView) homepageorder_noorder_linear
				.findViewById(R.id.tv_noorderlist_tip);
		homepageorder_letgo_tv = (TextView) view
				.findViewById(R.id.homepageorder_letgo_tv);
		// Only pull-to-refresh is enabled, so the list never asks for a next page through
		// onLoadMore.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);
		homepageorder_letgo_tv.setOnClickListener(this);
		// result is the list object handed to InnerAdapter, so later clear and addAll calls on it
		// are what the adapter shows after notifyDataSetChanged.
		result = new ArrayList<Orders>();
		adapter = new InnerAdapter(getActivity(), result);
		listview.setAdapter(adapter);
		return view;
	}

	private void showEmptyTip() {}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an OrderFuActivity, because this cast fails for any other activity and
		// onRefresh and onItemClick call its methods.
		this.activity = (OrderFuActivity) activity;
	}

	private OrderFuActivity activity;

	/**
	 * Exposes the handler so code holding this fragment can post list results and refresh-stop
	 * messages to it.
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onRefresh() {
		// The first argument is always 1 and the second is the tab as a string; any other TAG
		// value makes a refresh load nothing.
		if (TAG == 0)
			activity.loadOrders(1, "0");
		else if (TAG == 1)
			activity.loadOrders(1, "1");

	}

	@Override
	public void onLoadMore() {
	};

	// 更新listview
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				@SuppressWarnings("unchecked")
				ArrayList<Orders> res = (ArrayList<Orders>) msg.obj;
				// A null or empty list shows the empty panel and button but leaves the rows
				// already in result untouched; only a non-empty list replaces them.
				if (res != null && res.size() > 0) {
					homepageorder_noorder_linear.setVisibility(View.GONE);
					homepageorder_letgo_tv.setVisibility(View.GONE);
				} else {
					homepageorder_noorder_linear.setVisibility(View.VISIBLE);
					homepageorder_letgo_tv.setVisibility(View.VISIBLE);
					showEmptyTip();
				}
				if (res != null && res.size() > 0) {
					result.clear();
					result.addAll(res);
				
					adapter.notifyDataSetChanged();
				}
				break;
			// Clears the rows and shows the empty panel no matter what msg.obj holds.
			case 1:
				result.clear();
				adapter.notifyDataSetChanged();
				homepageorder_noorder_linear.setVisibility(View.VISIBLE);
				homepageorder_letgo_tv.setVisibility(View.VISIBLE);
				showEmptyTip();
				break;
			// The refresh header stays in its refreshing state until a message with what 2
			// arrives, whichever of 0 or 1 was posted before it.
			case 2:
				stopListRefresh();
				break;
			default:
				break;
			}
		};
	};

	private void stopListRefresh() {
		// listview is null until onCreateView has run, so this message is ignored if it arrives
		// earlier.
		if (null != listview) {
			listview.stopRefresh();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		if (TAG == 0) {
			intent.setClass(activity, OrderDetailActivity.class);
			// The row position is one past its index in result, so tapping position 1 sends
			// result.get(0) as the "orders" extra.
			intent.putExtra("orders", result.get(position - 1));
		} else if (TAG == 1) {
			intent.setClass(activity, OrderDetailActivity.class);
			intent.putExtra("orders", result.get(position - 1));
		}
		// Started from the activity rather than the fragment, so the result for request code 0
		// reaches the activity's onActivityResult.
		activity.startActivityForResult(intent, 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.homepageorder_letgo_tv) {

			// With a HomePageBusOrderActivity host, a "homegroup_action" broadcast is sent and the
			// host stays open; any other host starts HomeGroupActivity and finishes itself.
			if (activity instanceof HomePageBusOrderActivity) {
				Intent intent = new Intent();
				intent.setAction("homegroup_action");
				activity.sendBroadcast(intent);
				
			} else {
				Intent intent = new Intent(activity, HomeGroupActivity.class);
				startActivity(intent);
				activity.finish();
			}
		}
	}

	// 成员适配器类
	class InnerAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<Orders> orderList;

		public InnerAdapter(Context context, ArrayList<Orders> list) {
			// Keeps the caller's list object itself, so the fragment's changes to result show up
			// here; a null list is replaced by a new empty one.
			if (list != null) {
				this.orderList = list;
			} else {
				orderList = new ArrayList<Orders>();
				Log.i("mmm", "OrderFragment InnerAdapter list 等于 null了");
			}
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// New rows inflate the item layout once and keep their views in a ViewHolder tag;
			// recycled rows reuse that holder instead of looking the views up again.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.orderfragment_item,
						null);
				vh.orderfragment_from_tv = (TextView) convertView
						.findViewById(R.id.orderfragment_from_tv);
				vh.orderfragment_to_tv = (TextView) convertView
						.findViewById(R.id.orderfragment_to_tv);
				vh.orderfragment_no_tv = (TextView) convertView
						.findViewById(R.id.orderfragment_no_tv);
				vh.orderfragment_status_tv = (TextView) convertView
						.findViewById(R.id.orderfragment_status_tv);
				vh.orderfragment_time_tv = (TextView) convertView
						.findViewById(R.id.orderfragment_time_tv);
				vh.xuxian = convertView.findViewById(R.id.xuxian);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Orders order = orderList.get(position);
			vh.orderfragment_from_tv.setText(order.getDepartname());
			vh.orderfragment_to_tv.setText(order.getReachname());
			vh.orderfragment_no_tv.setText(order.getOrderno());
			vh.orderfragment_time_tv.setText(order.getCreatetimenew());

			// Both tabs set the status text the same way; with a null status or another TAG, the
			// TextView keeps whatever a recycled row last showed.
			if (TAG == 0) {

				if (order.getOrderStatus() != null) {
					MyApplication.setOrderStatusText(order.getOrderStatus(),
							vh.orderfragment_status_tv);
				}
			}else if(TAG == 1){
				
				if (order.getOrderStatus() != null) {
					MyApplication.setOrderStatusText(order.getOrderStatus(),
							vh.orderfragment_status_tv);
				}
			}
			// On API levels above 11, this view is drawn with a software layer instead of hardware
			// acceleration.
			if (Build.VERSION.SDK_INT > 11) {
				vh.xuxian.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			return convertView;
		}

		class ViewHolder {
			
			TextView orderfragment_from_tv, orderfragment_to_tv,
					orderfragment_no_tv, orderfragment_status_tv,
					orderfragment_time_tv;
					View xuxian;
		}
	}

}

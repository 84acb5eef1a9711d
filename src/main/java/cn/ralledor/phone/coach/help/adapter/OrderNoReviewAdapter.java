/*
 * Fills each row of the unreviewed-orders list with the start and end stations, a formatted order
 * number and creation time. It also tags the review and detail views with the row position.
 */
package cn.ralledor.phone.coach.help.adapter;

import android.content.Context;
import android.view.View;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.adapter.BaseListAdapter;
import cn.ralledor.phone.coach.order.bean.Orders;
import cn.ralledor.phone.coach.order.ui.VipNoReviewActivity;

import java.util.List;

/**
 * 
 * 未评价列表适配器
 *
 */

public class OrderNoReviewAdapter extends BaseListAdapter<VipNoReviewActivity.ViewHolder, Orders> {

	private Context context;
	
	public OrderNoReviewAdapter(Context context, int res, List<Orders> list, Class<VipNoReviewActivity.ViewHolder> holderClazz, View.OnClickListener click) {
		super(context, res, list, holderClazz, click);
		this.context = context;
	}

	@Override
	protected void bindView(VipNoReviewActivity.ViewHolder holder, Orders t, int position) {
		holder.tv_start_station.setText(t.getDepartname());
		holder.tv_end_station.setText(t.getReachname());
		// The order number and time are inserted into format strings from resources, so the
		// wording around them lives in the string resources.
		String orderno = context.getString(R.string.noreview_item_orderno, t.getOrderno());
		String ordertime = context.getString(R.string.noreview_item_time, t.getCreatetimenew());
		holder.tv_orderno.setText(orderno);
		holder.tv_ordertime.setText(ordertime);
		// Both tags carry the same row index, so a click handler can read back which order was
		// tapped, for review or for details.
		holder.tv_to_review.setTag(position);
		holder.tv_to_detial.setTag(position);
	}
}

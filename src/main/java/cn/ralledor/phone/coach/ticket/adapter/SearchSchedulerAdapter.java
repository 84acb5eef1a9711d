/*
 * Fills one schedule row from a WebScheduleVo through BaseListAdapter's bindView hook. The buy
 * button is always enabled and reads 购票 when iscansell is "1", otherwise 详情. Its tag carries the
 * row position for the click listener handed to the superclass. Prices, stations, depart time and
 * remaining seats are set on every bind, and the visibilities are reset each time so that a
 * recycled row keeps nothing from the previous schedule.
 */
package cn.ralledor.phone.coach.ticket.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.adapter.BaseListAdapter;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.ticket.bean.WebScheduleVo;
import cn.ralledor.phone.coach.ticket.ui.SearchSchedulerActivity;

import java.util.List;

/**
 * 功能：班次信息adapter
 */
@SuppressLint("ResourceAsColor")
public class SearchSchedulerAdapter extends BaseListAdapter<SearchSchedulerActivity.ViewHolder, WebScheduleVo> {

	public SearchSchedulerAdapter(Context context, int layoutResId, List<WebScheduleVo> list,
			Class<SearchSchedulerActivity.ViewHolder> clazz, View.OnClickListener listeners) {
		super(context, layoutResId, list, clazz, listeners);
	}

	@Override
	protected void bindView(SearchSchedulerActivity.ViewHolder holder, WebScheduleVo vo, int position) {
		if (Build.VERSION.SDK_INT > 11) {
			holder.view_me.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		if ("1".equals(vo.getIscansell())) {
			holder.btnBuy.setText("");

			holder.btnBuy.setEnabled(true);
			holder.btnBuy.setText("购票");
			holder.btnBuy.setTextColor(context.getResources().getColor(
					R.color.white_text));
		} else
		{
			holder.btnBuy.setText("");
			holder.btnBuy.setText("详情");
			holder.btnBuy.setTextColor(context.getResources().getColor(
					R.color.white_text));
			holder.btnBuy.setEnabled(true);
		}

		String ss = vo.getIsaddschedule();
		String saleprice = vo.getPrice();
		String disprice = vo.getDiscountprice();

		// Equal prices show a single label. For example, price "50" with discount "50" hides
		// txtPrice and shows "50", while price "50" with discount "45" shows "¥50" and "45". A
		// null saleprice takes the second branch.
		if (saleprice != null && saleprice.equals(disprice)) {
			holder.txtPrice.setVisibility(View.GONE);
			holder.txtDiscountPrice.setVisibility(View.VISIBLE);
			holder.txtDiscountPrice.setText(saleprice);
		} else {
			holder.txtPrice.setVisibility(View.VISIBLE);
			holder.txtDiscountPrice.setVisibility(View.VISIBLE);

			holder.txtPrice.setText("¥" + saleprice);
			holder.txtDiscountPrice.setText(disprice);
		}

		holder.txtStartStation
				.setText(vo.getDepartstation());

		holder.txtReachStation
				.setText(vo.getReachstation());

		System.out.println("是否有加班车-------------->" + ss);

		// Each visibility is set explicitly because rows are recycled; after this block only
		// tvresidualseatnum and tv_banci_departtime are visible.
		holder.mtvresidualseatnum.setVisibility(View.GONE);
		holder.tvresidualseatnum.setVisibility(View.VISIBLE);
		holder.tv_banci_liushuixian.setVisibility(View.GONE);
		holder.tv_banci_shikebiao.setVisibility(View.GONE);
		holder.tv_banci_jiaban.setVisibility(View.GONE);
		holder.tv_banci_departtime.setVisibility(View.VISIBLE);
		holder.tv_banci_departtime.setTextSize(18);
		holder.tv_banci_departtime.setText(vo.getDeparttime());

		holder.tvresidualseatnum.setVisibility(View.VISIBLE);
		updateSeatText(vo, holder);
		// Only scheduletype "3" sets the tip text; other types leave tv_banci_tip as it was.
		if ("3".equals(vo.getScheduletype())) {
			holder.tv_banci_tip.setText("发车时间仅供参考");
		} 
		holder.btnBuy.setTag(position);
	}
	
	// 根据可售状态和余票数显示余票文字
	private void updateSeatText(Object context, SearchSchedulerActivity.ViewHolder holder) {
		if (context instanceof WebScheduleVo) {

			WebScheduleVo vo = (WebScheduleVo) context;

			if ("1".equals(vo.getIscansell())) {

				if (vo.getResidualnumber() >= CoachState.pageSizeDefault) {
					holder.tvresidualseatnum.setText("余票 有");
				} else if (vo.getResidualnumber() > 0) {
					holder.tvresidualseatnum.setText("余票 "
							+ vo.getResidualnumber());
				} else if (vo.getResidualnumber() <= 0) {
					holder.tvresidualseatnum.setText("余票 --");
				}
			} else {
				holder.tvresidualseatnum.setText("余票 --");
			}
		} 
	}
}

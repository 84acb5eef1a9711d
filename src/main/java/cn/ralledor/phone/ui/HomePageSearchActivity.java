/*
 * Search hub with three entries: the station lookup, the order search and supplement screen, and
 * the notice list; none of them checks login. Each resume applies the CoachState.pageNo layout
 * animation to searchpage_linear when it is not null.
 */
package cn.ralledor.phone.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.LayoutAnimations;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.help.ui.NoticeListActivity;
import cn.ralledor.phone.coach.order.ui.SearchOrderActivity;
import cn.ralledor.phone.coach.ticket.ui.StationActivity;

import com.ta.a.b;

public class HomePageSearchActivity extends BaseActivity {

	@b
	private LinearLayout ll_search_station,ll_search_order,ll_search_notice;

    private LinearLayout searchpage_linear;
    
	@Override
	public void init() {
		setContentView(R.layout.activity_homepage_search);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(LayoutAnimations.createLayoutAnimation(CoachState.pageNo)==null){
			return;
		}
		searchpage_linear.setLayoutAnimation(LayoutAnimations.createLayoutAnimation(CoachState.pageNo));
	}

	@Override
	public void setListenerAction(View v) {

		// Only the station case uses this Intent; the other cases go through startActivityByClass.
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.ll_search_station://查车站
			intent.setClass(this, StationActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_search_order://查，补订单
			startActivityByClass(SearchOrderActivity.class);
			break;
		case R.id.ll_search_notice://公告
			startActivityByClass(NoticeListActivity.class);
			break;
		default:
			break;
		}
	}

}

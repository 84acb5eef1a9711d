/*
 * Map screen for one station: init starts a geocode lookup by name, and the callback centers the
 * map on the match and marks it. The activity relays resume, pause and destroy to the MapView as
 * the Baidu map SDK requires. It also releases the GeoCoder when destroyed.
 */
package cn.ralledor.phone.coach.ticket.ui;

import android.view.View;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.coach.config.CoachState;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * 车站地图：按站名（CoachState.myTicketId）查出车站位置，居中并标出
 */
public class BMapActivity extends BaseActivity implements OnGetGeoCoderResultListener {
	private MapView bmapView;
	private BaiduMap baiduMap;
	private GeoCoder geoCoder;

	@Override
	public void init() {
		setTitleBarIcons(CoachState.myTicketId, R.drawable.back, 0);
		baiduMap = bmapView.getMap();
		geoCoder = GeoCoder.newInstance();
		// The listener is registered before geocode is called so the asynchronous result reaches
		// this activity.
		geoCoder.setOnGetGeoCodeResultListener(this);
		// 车站查询不限城市，只按站名
		geoCoder.geocode(new GeoCodeOption().address(CoachState.myTicketId));
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// 查不到位置时地图不动
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
		LatLng latLng = result.getLocation();
		// Centers on the match at a fixed zoom level of 18.
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus
				(new MapStatus.Builder().target(latLng).zoom(18).build()));
		// Adds a new marker on every successful result without removing earlier ones.
		baiduMap.addOverlay(new MarkerOptions().position(latLng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.current_position)));
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {}

	@Override
	public void setListenerAction(View v) {}

	@Override
	protected void onResume() {
		super.onResume();
		bmapView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		bmapView.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the GeoCoder created in init.
		geoCoder.destroy();
		bmapView.onDestroy();
	}
}

/*
 * Shows a map centred on the user's position. It uses the location cached in CoachState when
 * present and otherwise starts the location client. initMap must run before any update, since
 * updateLocation draws on baiduMap. The listener stores each fix in CoachState, redraws the map
 * and stops the client, so one fix ends the requests. The map view's lifecycle calls are forwarded
 * from the activity's own.
 */
package cn.ralledor.phone.ui;

import android.util.Log;
import android.view.View;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.coach.config.CoachState;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

public class HomeMapLocationActivity extends BaseActivity{
	private MapView bmapView;
	private LocationClient mLocClient;
	private MyLocationConfiguration.LocationMode mCurrentMode;					//定位图标显示的模式
	public LocationReceiver locationListener = new LocationReceiver();
	/**
	 * True until the first updateLocation call, which is the only call that animates the map to
	 * the position.
	 */
	boolean firstLocate = true;
	MapView mapView;
	BitmapDescriptor markerIcon;
	BaiduMap baiduMap;
	@Override
	public void init() {
		setTitleBarIcons("", R.drawable.back, 0);
		initMap();
		// With a cached location the client is never created, so mLocClient stays null; the null
		// checks in onPause and the listener rely on that.
		if(CoachState.currentLocation!=null){
			updateLocation(CoachState.currentLocation);
		}else{
			startLocation();
		}
	}

	private void initMap() {
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.current_position);

		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, markerIcon));
		baiduMap.setMyLocationEnabled(true);
	}
	private void startLocation() {
		mLocClient = new LocationClient(this);// 声明LocationClient类
		mLocClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("");
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setAddrType("all");
		option.setPriority(2);
		// Asks for a fix every 5000 ms, though the listener stops the client after the first
		// usable one.
		option.setScanSpan(5000);
		option.disableCache(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private void updateLocation(BDLocation location) {
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		Log.i("","" + location.getAddrStr() + location.getCity() + "  " + location.getStreet() + location.getDistrict());
		// Centres the map on the fix at zoom level 18 before the marker is drawn.
		MapStatusUpdate mapstatus = MapStatusUpdateFactory.newMapStatus
				(new MapStatus.Builder().target(latLng).zoom(18).build());
		baiduMap.setMapStatus(mapstatus);
		baiduMap.setMyLocationEnabled(true);
		// The marker uses the fix's accuracy radius and a fixed direction of 100 rather than a
		// measured heading.
		MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
				.direction(100).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		baiduMap.setMyLocationData(locData);
		if (firstLocate) {
			firstLocate = false;
			MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(),location.getLongitude()));
			baiduMap.animateMapStatus(update);
		}
	}

	@Override
	public void setListenerAction(View v) {}

	@Override
	protected void onResume() {
		super.onResume();
		//在activity执行onResume时必须调用mMapView. onResume ()
		mapView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		//在activity执行onPause时必须调用mMapView. onPause ()
		if (mLocClient != null && mLocClient.isStarted())
			mLocClient.stop();
		mapView.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//在activity执行onDestroy时必须调用mMapView.onDestroy()
		mapView.onDestroy();
	}


	/**
	 * 实现实位回调监听
	 */
	public class LocationReceiver implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix, or a call that arrives without a map view, is dropped without touching
			// the cache.
			if (location == null || mapView == null)
				return;
			// Cached in CoachState, so a later init of this screen draws this fix and skips the
			// client.
			CoachState.currentLocation = location;
			updateLocation(location);
			if (mLocClient != null && mLocClient.isStarted())
				mLocClient.stop();
		}
	}
}

/*
 * Runs the coach-ticket home screen. It shows today's date with its lunar form, lets the user pick
 * a departure city, a destination and a date, then checks the start city and searches schedules
 * before opening the schedule list. During init it requests notices, banners, a once-a-day popup
 * and hot routes, and starts location; each answer arrives on a handler callback that updates the
 * views. Selections are shared through static CoachState fields, which other screens fill and
 * which handleActivityResult and onResume read back. A location fix travels from LocationReceiver
 * through onLocationReceived to mHandler, which looks up the city and reloads hot routes.
 */
package cn.ralledor.phone.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.util.AsyncImageLoader;
import cn.ralledor.phone.app.util.CommonUtils;
import cn.ralledor.phone.app.util.LayoutAnimations;
import cn.ralledor.phone.app.util.LayoutUtils;
import cn.ralledor.phone.app.util.LunarCalendar;
import cn.ralledor.phone.app.util.Logger;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.util.TextLoader;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.bean.HomeControlShowResult;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.view.ListViewInScrollView;
import cn.ralledor.phone.app.view.PageScrollView;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.app.view.WebViewDialog;
import cn.ralledor.phone.bean.DepartCity;
import cn.ralledor.phone.bean.HappyGoingResult;
import cn.ralledor.phone.server.HotLineRepository;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.festicity.bean.Description;
import cn.ralledor.phone.coach.help.bean.NoticeBean;
import cn.ralledor.phone.coach.help.ui.SpecailWebBrowseActivity;
import cn.ralledor.phone.coach.help.ui.WebBrowseActivity;
import cn.ralledor.phone.coach.help.ui.WebForLunboActivity;
import cn.ralledor.phone.coach.order.ui.CanlendarActivity2;
import cn.ralledor.phone.coach.ticket.bean.CityMessage;
import cn.ralledor.phone.coach.ticket.bean.SellTimer;
import cn.ralledor.phone.coach.ticket.bean.WebScheduleVo;
import cn.ralledor.phone.coach.ticket.query.CityStationQuery;
import cn.ralledor.phone.coach.ticket.query.TicketScheduleService;
import cn.ralledor.phone.coach.ticket.ui.CityIndexActivity;
import cn.ralledor.phone.coach.ticket.ui.PhoneScheduleSearchActivity;
import cn.ralledor.phone.coach.ticket.ui.SearchSchedulerActivity;
import cn.ralledor.phone.net.PreferencesStore;
import cn.ralledor.phone.net.ShareInfoLoader;
import cn.ralledor.phone.specialline.ticket.adapter.HomeLineAdapter;
import cn.ralledor.phone.user.bean.VipUser;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.ta.a.b;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Ties the shared CoachState to this screen's views. Asynchronous services report back through
 * TypedHandler callbacks, and the location and notice flows go through homeHandler and mHandler
 * messages.
 */
public class HomePageHomeActivity extends BaseActivity {

	/**
	 * Banner carousel; initHomeBanner gives it either one page per banner entry or a single
	 * placeholder page.
	 */
	private PageScrollView home_pagescroll;
	/**
	 * Pages handed to the carousel; both the success path and the failure path of the banner
	 * request append to it.
	 */
	private List<ImageView> imageViews;
	private AsyncImageLoader asyncImageLoader;

	@b
	private LinearLayout ll_home_notice, ll_module_coach;
	@b
	private LinearLayout ll_module_citycar;
	private TextSwitcher ts_home_notice;
	/**
	 * Index into noticeBeansList of the title the switcher shows now; homeHandler message 2
	 * advances it and a click on the notice strip reads it.
	 */
	private int home_notice_position;
	@b
	private LinearLayout ll_module_specialline;
	@b
	private LinearLayout homepage_linear;

	/**
	 * Created in startLocation, and stopped in onPause or once the first usable network fix
	 * arrives.
	 */
	private LocationClient locationClient;

	private TextView txtStartDate, tv_lunar_calendar;

	private TicketScheduleService ticketServer;

	private CityStationQuery cityIndexServer;

	private HotLineRepository cityServer;

	private LoadingDialogHelper progressDialog;

	/**
	 * Most recent schedule list; searchTicket sets it from a query result and openScheduleList
	 * replaces it with what it sends on.
	 */
	private ArrayList<WebScheduleVo> arrayList;
	/**
	 * 上一次弹框的日期
	 */
	private String lastDialogShowDate;
	/**
	 * Parsed from the popup response and passed to the WebViewDialog together with its URL.
	 */
	private Description homeDialogDescription;

	private ShareInfoLoader phoneParamServer;

	/**
	 * Starts empty, then homeHandler message 1 replaces it with the list carried by the message,
	 * which may be null.
	 */
	private ArrayList<NoticeBean> noticeBeansList;
	@b
	private LinearLayout ll_search_data;
	@b
	private RelativeLayout rl_cityswitch;

	@b
	private TextView title_left, tv_city_start, tv_city_end, title_right,
			tv_selfappname;

	List<HomeControlShowResult> homeControlList = new ArrayList<HomeControlShowResult>();
	private ListViewInScrollView home_tuijian_list;
	private LinearLayout home_tuijian_linear;

	private static String controlShow = "205";
	/**
	 * Static, so it outlives this instance; when set, onResume passes it to
	 * CoachState.departCity.tongbu.
	 */
	public static DepartCity departCity;

	/**
	 * 当前的城市
	 */
	private String currentCity="定位中";
	/**
	 * 当前位置的城市
	 */
	private String locationCity="北京";

	/**
	 * The what code that onLocationReceived uses and mHandler.onOtherMessage checks.
	 */
	private static final int MSG_LOCATION = 101;

	/**
	 * Sent as the "cityidex" extra so CityIndexActivity can tell a start-city pick (1) from a
	 * destination pick (2).
	 */
	private final int CITY_START = 1;
	private final int CITY_END = 2;

	/**
	 * Gates location messages: true between onResume and onPause, so a fix delivered while paused
	 * is ignored.
	 */
	private boolean isfocus = true;

	/**
	 * The single timer that drives notice rotation; onDestroy cancels it, and a cancelled Timer
	 * accepts no new tasks.
	 */
	private Timer timer = new Timer();

	@b
	private Button btn_bus_search;

	/**
	 * Sets the layout, then starts the asynchronous requests whose callbacks fill the page later:
	 * notices, banners, location, the daily popup and hot routes. It also binds the hot-route list
	 * and its click routing.
	 */
	@Override
	public void init() {
		setContentView(R.layout.activity_homepage_home);
		title_left.setText(currentCity);
		cityServer = new HotLineRepository();
		noticeBeansList = new ArrayList<NoticeBean>();
		// The answer comes back to homeHandler as message 1.
		cityServer.queryHomeNotices(homeHandler);
		setTodayDate();
		ticketServer = new TicketScheduleService();
		cityIndexServer = new CityStationQuery();
		progressDialog = new LoadingDialogHelper(this, ticketServer);
		asyncImageLoader = new AsyncImageLoader();
		phoneParamServer = new ShareInfoLoader();
		initHomeBanner();
		// setOverScrollMode is only called on API level 10 and above.
		if (Build.VERSION.SDK_INT >= 10) {
			homepage_scroll_bellow.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		}
		startLocation();
		// showActiveDialog saves today's date after it shows the popup, so the popup appears at
		// most once per day.
		lastDialogShowDate = preferenceHandle.getString("lastDialogShowDate","");
		// 判断是否显示过活动弹出框
		if (!LunarCalendar.isToday(lastDialogShowDate)) {
			// 未显示过显示对话框
			showActiveDialog();
		}
		TextLoader.getInstance().loadIntoView(tv_selfappname);
		// The adapter keeps a reference to spcialRoutes, so later loads change that same list and
		// then notify the adapter.
		homeLineAdapter = new HomeLineAdapter(this, spcialRoutes,0);
		home_tuijian_list.setAdapter(homeLineAdapter);
		home_tuijian_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
				// The route's business code picks the page to open. Codes other than the four
				// handled below do nothing.
				HappyGoingResult mspcialRouters=spcialRoutes.get(position);
				if ("cjyc".equals(mspcialRouters.getBusinesscode())) {
					Intent intent_cl = new Intent();
					Object[] objs = new Object[]{mspcialRouters.startcode,mspcialRouters.departdate,
							mspcialRouters.reachcode,mspcialRouters.getBusinesscode()};
					// The start code, date and reach code fill the three %s slots. The formatted
					// path is then URL-encoded as a whole, so "?" becomes "%3F" and "&" becomes
					// "%26", and the receiving page gets one encoded string in the "url" extra.
					String url = "/public/www/thirdpart/jiangxi/citycar/ticket/citycarlist.html?fromto=android&startcode=%s&date=%s&reachcode=%s";
					url = String.format(url, objs);
					String ml = "";
					try {
						// utf-8 is a charset every Java platform must support, so this catch is
						// not expected to run; if it did, an empty url would be passed on.
						ml = URLEncoder.encode(url, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					intent_cl.putExtra("url", ml);
					intent_cl.putExtra("title", "");
					intent_cl.setClass(HomePageHomeActivity.this, SpecailWebBrowseActivity.class);
					startActivity(intent_cl);
				}else if ("jcbs".equals(mspcialRouters.getBusinesscode())) {
					com.b.a.b.a(HomePageHomeActivity.this, "bus_gotosl_clicked");
					Intent intent_jc = new Intent();
					// The destination name is encoded before it goes into the query, and the whole
					// url is encoded again afterwards. A space therefore becomes "+" and then
					// "%2B".
					String s = mspcialRouters.showendname;
					try {
						s = URLEncoder.encode(s,"utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Six values fill the six %s slots in order: reachname, date, citycode,
					// stationcode, businesscode and departtype.
					Object[] objs = new Object[]{s,
							mspcialRouters.departdate,mspcialRouters.citycode,
							mspcialRouters.stationcode,mspcialRouters.getBusinesscode(),mspcialRouters.departtype};

					String url = "/public/www/thirdpart/jiangxi/specialline/ticket/airportlinelist.html?fromto=android&reachname=%s&date=%s&citycode=%s&stationcode=%s&businesscode=%s&departtype=%s";
					url = String.format(url, objs);
					String ml = "";
					try {
						ml = URLEncoder.encode(url, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					intent_jc.putExtra("url", ml);
					intent_jc.putExtra("title", "");
					intent_jc.setClass(HomePageHomeActivity.this, SpecailWebBrowseActivity.class);
					startActivity(intent_jc);
				}else if ("xybs".equals(mspcialRouters.getBusinesscode())) {
					com.b.a.b.a(HomePageHomeActivity.this, "bus_gotosl_clicked");
					Intent intent_xy = new Intent();
					String s = mspcialRouters.showendname;
					try {
						s = URLEncoder.encode(s,"utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Object[] objs = new Object[]{s,
							mspcialRouters.departdate,mspcialRouters.citycode,
							mspcialRouters.stationcode,mspcialRouters.getBusinesscode(),mspcialRouters.departtype};
					String url = "/public/www/thirdpart/jiangxi/specialline/ticket/airportlinelist.html?fromto=android&reachname=%s&date=%s&citycode=%s&stationcode=%s&businesscode=%s&departtype=%s";
					url = String.format(url, objs);
					String ml = "";
					try {
						ml = URLEncoder.encode(url, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					intent_xy.putExtra("url", ml);
					intent_xy.putExtra("title", "");
					intent_xy.setClass(HomePageHomeActivity.this, SpecailWebBrowseActivity.class);
					startActivity(intent_xy);
				}else if ("jdbs".equals(mspcialRouters.getBusinesscode())) {
					com.b.a.b.a(HomePageHomeActivity.this, "bus_gotosl_clicked");
					// This branch uses the route alias instead of the end name, encoded once here
					// and once more with the whole url.
					String s = mspcialRouters.routenamealias;
					try {
						s = URLEncoder.encode(s, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Object[] objs = new Object[]{s, mspcialRouters.departdate,
													mspcialRouters.citycode, mspcialRouters.getBusinesscode()};
					String url = "/public/www/thirdpart/jiangxi/specialline/ticket/airportlinelist.html?fromto=android&routenamealias=%s&date=%s&citycode=%s&businesscode=%s";
					url = String.format(url,objs);
					String encodeurl = "";
					try {
						encodeurl = URLEncoder.encode(url,"utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Intent intent_jd = new Intent();
					intent_jd.putExtra("url",encodeurl);
					intent_jd.putExtra("title", "");
					intent_jd.setClass(HomePageHomeActivity.this, SpecailWebBrowseActivity.class);
					startActivity(intent_jd);

				}
			}
		});
	}

	/**
	 * Routes clicks by view id: the map, the notice details, swapping cities, picking cities or a
	 * date, and the bus search.
	 */
	@Override
	public void setListenerAction(View v) {
		switch (v.getId()) {
		case R.id.title_right:
			startActivityByClass(HomeMapLocationActivity.class);
			break;
		case R.id.ll_home_notice:// 轮播
			// The rotation keeps home_notice_position within the list bounds, so it points at the
			// notice whose title is on screen.
			NoticeBean noticeBean = noticeBeansList.get(home_notice_position);
			Intent notice_intent = new Intent(HomePageHomeActivity.this,
					WebBrowseActivity.class);
			notice_intent.putExtra("title", getResources().getString(R.string.title_notice_detial));
			notice_intent.putExtra("url", noticeBean.getUrl());
			startActivity(notice_intent);
			break;
		case R.id.rl_cityswitch:// 出发地和目的地交换
			swapCities();
			break;
		case R.id.tv_city_start:// 出发城市
			Intent intent2 = new Intent(this, CityIndexActivity.class);
			intent2.putExtra("cityidex", CITY_START);
			intent2.putExtra("startfrom", "homepagehome");
			// Started from the parent activity, so Android delivers the result to the parent and
			// not to this activity's own onActivityResult.
			getParent().startActivityForResult(intent2,10);
			break;
		case R.id.tv_city_end:// 目的地城市
			// A destination can only be picked after a start city is shown.
			if (TextUtils.isEmpty(tv_city_start.getText().toString().trim())) {
				MyApplication.showToast("请先选择出发城市");
				return;
			}
			Intent intent = new Intent(this, CityIndexActivity.class);
			intent.putExtra("cityidex", CITY_END);
			intent.putExtra("startfrom", "homepagehome");
			getParent().startActivityForResult(intent,10);
			break;
		case R.id.ll_search_data:// 出发日期
			// The date picker only opens while the date text is not empty.
			if (!TextUtils.isEmpty(txtStartDate.getText().toString().trim())) {
				Intent intent3 = new Intent(this, CanlendarActivity2.class);
				intent3.putExtra("cantitle", "请选择日期");
				intent3.putExtra("canfoot", "取消选择");
				intent3.putExtra("mycanlendar", "HomePageHomeActivity");
				getParent()
						.startActivityForResult(intent3, 10);
				getParent().overridePendingTransition(
						R.anim.fragment_down_in, R.anim.fragment_up_out);
			}
			break;
		case R.id.btn_bus_search:// 公交搜索
			com.b.a.b.a(getApplicationContext(), "btn_home_bussearch");
            searchSchedule();
			break;
		default:
			break;
		}
	}

	/**
	 * Restores shared state on every return to the screen: it syncs the depart city, resets the
	 * online flag, reloads city config, refills the place views and accepts location messages
	 * again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		homepage_scroll_bellow.smoothScrollBy(0, 0);
		if (departCity != null) {
			CoachState.departCity.tongbu(departCity);
		}
		// Reset to false on every resume.
		CoachState.isOnline = false;
		// 刷新页面
		loadCityConfig();
		refreshPlaces();
		isfocus = true;
		// createLayoutAnimation is called once for the null check and again to get the animation
		// that is set.
		if (LayoutAnimations.createLayoutAnimation(CoachState.pageNo) != null) {
			homepage_linear.setLayoutAnimation(LayoutAnimations
					.createLayoutAnimation(CoachState.pageNo));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping here means no further fixes arrive while the screen is hidden; startLocation is
		// only called from init.
		if (this.locationClient != null && this.locationClient.isStarted()) {
			this.locationClient.stop();
		}
		isfocus = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		preferenceHandle.close();
		// Both handlers are cleared so that messages still queued do not reach views after
		// destroy.
		homeHandler.removeCallbacksAndMessages(null);
		mHandler.removeCallbacksAndMessages(null);
		// Cancelling the timer stops the task that keeps sending message 2 to homeHandler, so
		// rotation cannot start again after the queue has been cleared.
		timer.cancel();
	}

	/**
	 * 初始化地点
	 */
	void refreshPlaces() {
		// 初始化出发城市和目的地站点
		if (null != CoachState.cityMessage) {
			String startName = CoachState.cityMessage.getStartname();
			tv_city_start.setText(startName);
		}
		if (null != CoachState.stationMessage) {
			String endName = CoachState.stationMessage.getName();
			tv_city_end.setText(endName);
		}
		if (null != CoachState.userName && null != CoachState.userPhone) {
			String userName = CoachState.userName;
			String userphone = CoachState.userPhone;
			txtStartDate.setText(userName);
			tv_lunar_calendar.setText("农历" + userphone);
		}
		// Hot routes are reloaded only when the shared depart city has a name that differs from
		// the title text. For example, a city name compared with the initial "定位中" title triggers
		// a reload.
		if (null != CoachState.departCity) {
			String old_name = title_left.getText().toString();
			if (null != CoachState.departCity.getCityName()
					&& !CoachState.departCity.getCityName().equals(old_name)) {
				loadSpecialRoutes(CoachState.departCity.getCityName());
			}
		}
	}

	/**
	 * Forwards the city name through mHandler as an MSG_LOCATION message, so the view work runs in
	 * the handler's message handling and not inside the location callback.
	 */
	private void onLocationReceived(BDLocation location) {
		// 1.得到当前城市名称
		String city = location.getCity();
		System.out.println("activity定位后获取的城市：" + city);
		// 2.启动异步页面更新任务
		Message msg = Message.obtain();
		msg.what = MSG_LOCATION;
		msg.obj = city;
		mHandler.sendMessage(msg);
	}

	/**
	 * 加载所选城市的系统参数
	 */
	private void loadCityConfig() {
		String url = "http://" + CoachState.cityMessage.getUrl() + "/";
		if (url.length() > 15 && !CoachUrls.imageHost.equals(url)) {
			if (url.substring(url.length() - 2).equals("//")) {
				url = url.substring(0, url.length() - 1);
			}
			if (url.indexOf("http://") > -1) {
				url = url.substring(7, url.length());
			}
			String params = "008" + "|" + "012"+ "|" + "037";
			MyApplication.loadSystemConfig(params);
		}
	}

	/**
	 * 处理<b>跳转到目标Activity</b>返回结果
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes: 20 means the start city was chosen, 21 the destination, 22 both, and 23 a
		// calendar date. Codes 20 to 22 read their values back from CoachState, while 23 reads the
		// intent extras.
		if (resultCode == 20) {
			// 出发城市选择返回结果处理
			String startName = CoachState.cityMessage.getStartname();
			tv_city_start.setText(startName);
		} else if (resultCode == 21) {
			// 目的地站点选择返回结果处理
			String endName = CoachState.stationMessage.getName();
			tv_city_end.setText(endName);
		} else if (resultCode == 22) {
			String startName = CoachState.cityMessage.getStartname();
			String endName = CoachState.stationMessage.getName();
			tv_city_start.setText(startName);
			tv_city_end.setText(endName);
		} else if (resultCode == 23) {
			// 选择日历回调 设置日期
			String dateday = data.getStringExtra("dataday");
			String luardday = data.getStringExtra("lunarday");
			if (!TextUtils.isEmpty(dateday)) {
				txtStartDate.setText(dateday);
			}
			if (!TextUtils.isEmpty(luardday)) {
				tv_lunar_calendar.setText("农历" + luardday);
			}
		}
	}


	private ScrollView homepage_scroll_bellow;

	/**
	 * Message 1 delivers the notice list and starts rotation; message 2, sent by the timer, moves
	 * to the next title.
	 */
	private android.os.Handler homeHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Wraps around at the list size; with three notices the index goes 0, 1, 2, 0.
				home_notice_position++;
				if (home_notice_position >= noticeBeansList.size()) {
					home_notice_position = 0;
				}
				NoticeBean bean = noticeBeansList.get(home_notice_position);
				ts_home_notice.setText(bean.getTitle());
				break;
			case 1:// 获取公告信息
				// Whatever list the notice query sends replaces the old one; null or empty hides
				// the strip.
				noticeBeansList = (ArrayList<NoticeBean>) msg.obj;
				if (noticeBeansList != null && noticeBeansList.size() > 0) {
					ll_home_notice.setVisibility(View.VISIBLE);
					// The switcher needs its factory before setText, because the factory supplies
					// the TextViews it switches between.
					ts_home_notice
							.setFactory(new ViewSwitcher.ViewFactory() {
								@Override
								public View makeView() {
									return (TextView) getLayoutInflater()
											.inflate(R.layout.homepage_notice_item,
													null);
								}
							});
					ts_home_notice.setText(noticeBeansList.get(0)
							.getTitle());
					// The first tick comes after 2000 ms and then one every 3000 ms. The task runs
					// on the timer thread and only sends message 2, so setText runs on the
					// handler.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							homeHandler.sendEmptyMessage(2);
						}
					}, 2000, 3000);
				} else {
					ll_home_notice.setVisibility(View.GONE);
				}
				break;
			}

		}
	};

	/**
	 * 定位的监听
	 */
	public class LocationReceiver implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (null == location) {
				return;
			}
			StringBuffer sb = new StringBuffer(256);
			// Only a network fix that has both a province and a city is acted on.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				sb.append("\nspeed : ");
				sb.append(location.getSpeed());
				sb.append("\nsatellite : ");
				sb.append(location.getSatelliteNumber());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				if (location.getProvince() != null && location.getCity() != null) {
					// The fix is stored for other screens before it is forwarded.
					CoachState.currentLocation = location;
					onLocationReceived(location);
					if (null != locationClient) {
						// Stops the 3000 ms scan after the first usable fix, so the city is
						// resolved once per start.
						locationClient.stop();
					}
				}
			}
		}
	}

	/**
	 * Plays two roles: it receives MSG_LOCATION through onOtherMessage, and it passes itself to
	 * searchCities so the matching cities come back through onResult.
	 */
	private TypedHandler<List<CityMessage>> mHandler = new TypedHandler<List<CityMessage>>() {

		@Override
		protected void onOtherMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOCATION:
				if (isfocus) {
					locationCity = (String) msg.obj;
					// The looked-up cities return to this same handler's onResult.
					cityIndexServer.searchCities(locationCity, "1", "10", mHandler);
					// 如果第一次定位
					if (("定位中").equals(currentCity)) {
						// The first fix replaces the "定位中" placeholder. Every branch reloads hot
						// routes; only this one updates currentCity.
						currentCity = locationCity;
						loadSpecialRoutes(currentCity);
						// 如果重新定位 跟以前一样 更新数据
					} else if (locationCity != null && locationCity.equals(currentCity)) {

						loadSpecialRoutes(locationCity);
						// 如果重新定位 跟以前不一样 更新数据
					} else {
						loadSpecialRoutes(locationCity);
					}
				}
				break;
			default:
				break;
			}
		}

		@Override
		protected void onStatusMessage(String message) {

		}

		@Override
		protected void onDataMessage(String message) {

		}

		@Override
		protected void onStringResult(String message) {

		}

		// Uses only the first city found, and only when no start city has been set, so a city the
		// user already chose is not overwritten.
		@Override
		protected void onResult(List<CityMessage> result) {
			// 根据地点加载样式
			if (null != result && result.size() > 0) {
				Object o = result.get(0);
				if (o instanceof CityMessage) {
					CityMessage msg = (CityMessage) result.get(0);
					// 如果站点信息为空，则进行初始化
					if (StringUtils
							.isEmpty(CoachState.cityMessage.getStartname())) {
						CoachState.cityMessage = msg;
						String startName = msg.getStartname();
						tv_city_start.setText(startName);// 出发城市
						// The new city's url decides whether loadCityConfig fetches system config.
						loadCityConfig();
					}
				}
			}
		}
	};

	/**
	 * Opened when the field is created. onDestroy and the popup callbacks close it.
	 */
	private PreferencesStore preferenceHandle = MyApplication.initDbHelper();

	/**
	 * The listener and the options must be set before start, or the first fixes would arrive
	 * unhandled or with default settings.
	 */
	private void startLocation() {
		// 创建LocationClient类实例
		this.locationClient = new LocationClient(getApplicationContext());
		// 注册监听函数
		this.locationClient.registerLocationListener(new LocationReceiver());
		// 配置定位SDK参数
		configLocationOption();
		// 开始定位
		this.locationClient.start();
	}

	/**
	 * 配置百度定位的基线
	 */
	private void configLocationOption() {
		LocationClientOption option = new LocationClientOption();
		// 启用GPS
		option.setOpenGps(true);
		// 设置坐标类型
		option.setCoorType("bd09ll");
		option.setServiceName("com.baidu.location.service_v2.9");
		// 详细地址+附近地理位置
		option.setAddrType("all");
		// 网络优先
		option.setPriority(LocationClientOption.NetWorkFirst);
		// 间隔发出位置请求
		option.setScanSpan(3000);
		// 关闭缓存
		option.disableCache(true);
		// With a scan span of 3000 ms, callbacks repeat until LocationReceiver stops the client.
		this.locationClient.setLocOption(option);
	}

	/**
	 * 加在首页轮播
	 */
	private void initHomeBanner() {
		home_pagescroll = (PageScrollView) findViewById(R.id.home_pagescroll);
		imageViews = new ArrayList<ImageView>();
		LayoutUtils.fitViewToScreen(this, home_pagescroll, 720, 114);
		
		// onResult builds a page for each entry in CoachState.descriptionList. onStringResult
		// shows one placeholder page without a click action.
		phoneParamServer.requestShareInfo("102|104",
				new TypedHandler<String>() {

					@Override
					protected void onResult(String message) {
						showBanners(message);
					}

					protected void showBanners(String json) {
						// When CoachState.endStation equals "1", the carousel is hidden and no
						// pages are built.
						if ("1".equals(CoachState.endStation)) {
							home_pagescroll.setVisibility(View.GONE);
						} else {
							home_pagescroll.setVisibility(View.VISIBLE);
							for (int i = 0; i < CoachState.descriptionList.size(); i++) {
								final ImageView imageView = new ImageView(HomePageHomeActivity.this);
								// A cached bitmap comes back at once. Otherwise null is returned,
								// the placeholder drawable is shown, and the callback swaps in the
								// image when it loads.
								Bitmap cacheBitmap = asyncImageLoader.loadBitmap(
										CoachState.descriptionList.get(i).getImage(),
										new AsyncImageLoader.ImageCallback() {
					
											@Override
											public void onImageLoaded(Bitmap imageBitmap,
													String imageUrl) {
												imageView.setImageBitmap(imageBitmap);
											}
					
										});
								if (cacheBitmap == null) {
									imageView
											.setImageBitmap(BitmapFactory.decodeResource(
													getResources(),
													R.drawable.b));
								} else {
									imageView.setImageBitmap(cacheBitmap);
								}
								imageView.setScaleType(ImageView.ScaleType.FIT_XY);
								imageView.setOnClickListener(new View.OnClickListener() {
					
									@Override
									public void onClick(View v) {
										com.b.a.b.a(getApplicationContext(), "btn_home_lunboclick");
										// The view's tag is read as an Integer index into
										// CoachState.descriptionList to find this banner's entry.
										int tag = (Integer) v.getTag();
										String url = CoachState.descriptionList.get(tag).getUrl();
										String sharetitle = CoachState.descriptionList.get(tag).getSharetitle();
										String show = CoachState.descriptionList.get(tag).getShow();
										String des = CoachState.descriptionList.get(tag).getDes();
										String shareShow = CoachState.descriptionList.get(tag).getShareShow();
										// An empty url makes the banner do nothing. A url starting
										// with "http" opens in an outside viewer through
										// ACTION_VIEW.
										if (StringUtils.isEmpty(url)) {
											return;
					
										} else if ("http".equals(url.substring(0, 4))) {
											// 跳转创建新的action页面
											Intent intent = new Intent();
											intent.setAction(Intent.ACTION_VIEW);
											Uri content_url = Uri.parse(url);
											intent.setData(content_url);
											startActivity(intent);
										} else {
											String url_str = "http";
											// In this branch the url never starts with "http", so
											// it always becomes webBaseUrl + url + ".html"; for
											// example, "abc" becomes webBaseUrl + "abc.html".
											url = !url_str.equals(url.substring(0, 4)) ? CoachUrls.webBaseUrl
													+ url + ".html"
													: url;
											String title = CoachState.descriptionList.get(tag).getTitle();
											Intent intent = new Intent(HomePageHomeActivity.this, WebForLunboActivity.class);
											intent.putExtra("title", title);
											intent.putExtra("url", url);
											intent.putExtra("sharetitle", sharetitle);
											intent.putExtra("show", show);
											intent.putExtra("des", des);
											intent.putExtra("shareshow", shareShow);
											startActivity(intent);
										}
									}
								});
								imageViews.add(imageView);
							}
							// Pages are set before the loop time and close flag, and startLoop
							// comes last.
							home_pagescroll.setImageViews(imageViews, HomePageHomeActivity.this);
							home_pagescroll.setLoopTime(3);
							home_pagescroll.setIsShowClose(true);
							home_pagescroll.startLoop();
						}
					}
		
					// On failure the carousel still gets a single placeholder page, so it is never
					// left empty.
					@Override
					protected void onStringResult(String result) {
						Logger.error("bannerlog", "轮图片信息获取失败");
						final ImageView imageView = new ImageView(HomePageHomeActivity.this);
						Bitmap cacheBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.b);
						imageView.setImageBitmap(cacheBitmap);
						imageViews.add(imageView);
						home_pagescroll.setImageViews(imageViews, HomePageHomeActivity.this);
						home_pagescroll.setLoopTime(3);
						home_pagescroll.setIsShowClose(true);
						home_pagescroll.startLoop();
					}
		
					@Override
					protected void onOtherMessage(Message msg) {
					}
		
					@Override
					protected void onStatusMessage(String code) {
					}
		
					@Override
					protected void onDataMessage(String code) {
					}
				});

	}

	/**
	 * 设置出发日期
	 */
	private void setTodayDate() {
		// Writes today's date as year-MM-dd and the lunar date with the weekday into the two date
		// views.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// Calendar.MONTH counts from zero, so index 2 becomes "03". Days below 10 get a leading
		// zero, so 7 becomes "07".
		String date = year + "-" + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) + "-" + (day < 10 ? "0" + day : day);
		txtStartDate.setText(date);
		// Writes back the same fields that were just read before DAY_OF_WEEK is taken from this
		// calendar.
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		String dt = CommonUtils.getWeekdayName(weekday);
		LunarCalendar lunarCalendar = new LunarCalendar(calendar);
		String dtstr = "农历 " + lunarCalendar.getLunarDate() + " (" + dt + ")";
		tv_lunar_calendar.setText(dtstr);
	}

	/**
	 * 查询车票信息
	 */
	private void searchTicket() {
		// Checks the start, the destination and the date in that order and reports only the first
		// one missing; the query runs only when all three are present.
		String depDate = txtStartDate.getText().toString().trim();
		String startName = tv_city_start.getText().toString().trim();
		String endCity = tv_city_end.getText().toString().trim();
		if (TextUtils.isEmpty(startName)) {
			MyApplication.showToast("请先选择出发城市");
		} else if (TextUtils.isEmpty(endCity)) {
			MyApplication.showToast("请先选择目的城市");
		} else if (TextUtils.isEmpty(depDate)) {
			MyApplication.showToast("请先选出发日期");
		} else {// 执行查询
			CityMessage cmsg = CoachState.cityMessage;
			String citycode = cmsg.getCitycode();
			// Without a city code nothing is queried and the user is asked to choose the start
			// city again.
			if (!TextUtils.isEmpty(citycode)) {
				String url = cmsg.getUrl();
				String ip = cmsg.getIP();
				// A null url or IP is sent as an empty string.
				if (url == null) {
					url = "";
				}
				if (ip == null) {
					ip = "";
				}
				ticketServer.querySchedules(depDate, cmsg.getCitycode(), url,ip, endCity, new TypedHandler<List<Object>>() {

							// The status message opens the progress dialog and the data message
							// closes it.
							@Override
							protected void onStatusMessage(String message) {
								progressDialog.setListener(ticketServer);
								progressDialog.show(message);
							}

							@Override
							protected void onDataMessage(String message) {
								try {
									progressDialog.dismiss(message);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							protected void onResult(List<Object> result) {
								CoachState.sellTimerList.clear();
								arrayList = null;
								// Each list element in the result is taken as the schedule list,
								// and every other element as a SellTimer. For [SellTimer, list,
								// SellTimer], arrayList is the list and two timers are stored;
								// with several lists, the last one is kept.
								for (int i = 0; i < result.size(); i++) {
									if (result.get(i) instanceof ArrayList) {
										arrayList = (ArrayList<WebScheduleVo>) result.get(i);
									} else {
										CoachState.sellTimerList.add((SellTimer) result.get(i));
									}
								}
								openScheduleList(arrayList);
							}

							@Override
							protected void onStringResult(String message) {
								// A failed query still opens the schedule screen, with an empty
								// list and no sell timers.
								CoachState.sellTimerList.clear();
								openScheduleList(null);
							}
							@Override
							protected void onOtherMessage(Message msg) {
							}
						});
				// Runs as soon as the query is sent, not when its answer arrives.
				PhoneScheduleSearchActivity.saveCurrentRoute();
			} else {
				MyApplication.showToast("请重新选择出发城市");
			}
		}
	}


	/**
	 * 交换出发目的城市
	 */
	private void swapCities() {
		// Both texts must be present. The texts are swapped and the names in CoachState are
		// updated so later searches use the new direction.
		String startCity = tv_city_start.getText().toString().trim();
		String endCity = tv_city_end.getText().toString().trim();
		if (TextUtils.isEmpty(startCity)) {
			MyApplication.showToast("未选择出发城市");
			return;
		}
		if (TextUtils.isEmpty(endCity)) {
			MyApplication.showToast("未选择目的城市");
			return;
		}
		tv_city_start.setText(endCity);
		tv_city_end.setText(startCity);
		CoachState.cityMessage.setStartname(endCity);
		CoachState.stationMessage.setName(startCity);
	}

	/***
	 * 搜索车次
	 *
	 */
	private void searchSchedule() {
		// Searching takes two steps. The start city is first looked up again, and searchTicket
		// runs only when the first match has the same start name as CoachState.cityMessage; any
		// other outcome opens an empty schedule list.
		String startCity = tv_city_start.getText().toString().trim();
		String endCity = tv_city_end.getText().toString().trim();
		if (TextUtils.isEmpty(startCity)) {
			MyApplication.showToast("未选择出发城市");
			return;
		}
		if (TextUtils.isEmpty(endCity)) {
			MyApplication.showToast("未选择目的城市");
			return;
		}
		cityIndexServer.searchCities(startCity, "1", "10",
				new TypedHandler<List<CityMessage>>() {
					@Override
					protected void onStatusMessage(String message) {
						progressDialog.show("班次查询中");
					}

					@Override
					protected void onDataMessage(String code) {
						// The dialog closes 300 ms after the data message, on a handler tied to
						// the current thread's looper.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								try {
									progressDialog.dismiss("班次查询中");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 300);
					}

					@Override
					protected void onResult(List<CityMessage> result) {
						if (result != null && result.size() > 0) {
							Object o = result.get(0);
							if (o instanceof CityMessage) {
								CityMessage msg = (CityMessage) result.get(0);
								// The matching city replaces the shared one, so the schedule query
								// uses its code, url and IP.
								if (msg.getStartname() != null && msg.getStartname().equals(CoachState.cityMessage.getStartname())) {
									CoachState.cityMessage = msg;
									loadCityConfig();
									searchTicket();
								} else {
									CoachState.sellTimerList.clear();
									openScheduleList(null);
								}
							}
						} else {
							CoachState.sellTimerList.clear();
							openScheduleList(null);
						}
					}

					@Override
					protected void onStringResult(String message) {
						CoachState.sellTimerList.clear();
						openScheduleList(null);
					}

					@Override
					protected void onOtherMessage(Message msg) {
					}
				});

	}
	/***
	 * 打开查找后的车次页面
     */
	private void openScheduleList(ArrayList<WebScheduleVo> list) {
		// Sends the date, the start, the reach station, the reach city and the schedules to
		// SearchSchedulerActivity.
		Intent intent = new Intent(this,SearchSchedulerActivity.class);
		intent.putExtra("startDate", txtStartDate.getText().toString());
		intent.putExtra("startStation", tv_city_start.getText().toString().trim());
		intent.putExtra("reachStation", tv_city_end.getText().toString().trim());
		String reachCity = StringUtils.safeString(CoachState.stationMessage.getCityname());
		intent.putExtra("reachCity", reachCity);
		// A null list becomes an empty one, so the schedule screen always gets a list.
		if (null == list) {
			list = new ArrayList<>();
		}
		arrayList = list;
		intent.putExtra("schedule", arrayList);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

	}
	/**
	 * Requests the popup description and shows a WebViewDialog when it is active. It then records
	 * today's date so init does not show it again that day.
	 */
	private void showActiveDialog() {
		phoneParamServer.requestFirstDescriptionQuietly("601", new TypedHandler<String>() {

					@SuppressLint("SimpleDateFormat")
					@Override
					protected void onResult(String result) {
						parseActiveDialog(result);
					}

					@SuppressLint("SimpleDateFormat")
					protected void parseActiveDialog(String result) {
						try {
							// getString throws when a key is missing; the catch below logs the
							// error and closes the preference store.
							if (!StringUtils.isEmpty(result)) {
								JSONObject jobj = new JSONObject(result);
								String isActive = jobj.getString("isactive");
								String loadURL = jobj.getString("loadurl");
								// The dialog is shown only when isactive equals "1" and loadurl is
								// not empty.
								if ("1".equals(isActive) && !StringUtils.isEmpty(loadURL)) {
									homeDialogDescription = new Gson().fromJson(result,
											Description.class);
									String userid = "";
									String clientToken = "";
									// The user id and token come from the stored VipUser only when
									// CoachState.isLoaded is true; otherwise both parameters are
									// sent empty.
									if (CoachState.isLoaded) {
										userid = MyApplication.initDbHelper()
												.a(VipUser.class).getUserid();
										clientToken = MyApplication.initDbHelper()
												.a(VipUser.class).getClienttoken();
									}
									// Gives loadurl +
									// "?fromto=android&suserid=<id>&usertoken=<token>", so loadurl
									// should carry no query of its own.
									String params = "?fromto=android&suserid=" + userid
											+ "&usertoken=" + clientToken;
									WebViewDialog dialog = new WebViewDialog(
											HomePageHomeActivity.this, loadURL + params,
											R.style.loading_dialog, homeDialogDescription);
									dialog.show();
									// The date is formatted with LunarCalendar's date format, the
									// same one isToday checks in init.
									String currentDate = LunarCalendar.getDateFormat().format(
											(Long.valueOf(System.currentTimeMillis())));
									// 将最后一次显示的日期存储
									preferenceHandle.a("lastDialogShowDate",
											currentDate);
									preferenceHandle.close();
								}
							}
						} catch (Exception e) {
							Logger.error("getHomeActiveDialog", e.getMessage());
							preferenceHandle.close();
						}
					}

					@Override
					protected void onStringResult(String result) {
						preferenceHandle.close();
					}

					@Override
					protected void onOtherMessage(Message msg) {
					}

					@Override
					protected void onDataMessage(String code) {
					}

					@Override
					protected void onStatusMessage(String code) {
					}
				});
	}
	/**
	 * Shared with homeLineAdapter; it is cleared and refilled in place, never replaced, so the
	 * adapter keeps seeing the current data.
	 */
	private List<HappyGoingResult> spcialRoutes = new ArrayList<HappyGoingResult>();
	private HomeLineAdapter homeLineAdapter = null;
	private void loadSpecialRoutes(String cityname) {
		// 热门线路固定按南昌市查询，不使用传入的城市
		cityServer.queryHotLines("南昌市","","","1", new TypedHandler<List<HappyGoingResult>>() {

			@Override
			protected void onResult(List<HappyGoingResult> result) {
				// Old routes are removed first, so an empty answer leaves the list empty.
				if (spcialRoutes.size() > 0) {
					spcialRoutes.clear();
				}
				if (result != null && result.size() > 0) {
					spcialRoutes.addAll(result);
					home_tuijian_linear.setVisibility(View.VISIBLE);
				} else {
					home_tuijian_linear.setVisibility(View.GONE);
				}
				// The adapter is notified in every onResult, even when the section is hidden.
				homeLineAdapter.notifyDataSetChanged();
			}

			protected void onDataMessage(String code) {
			};

			protected void onStatusMessage(String code) {
			};

			@Override
			protected void onStringResult(String message) {
				// A failed query hides the section but keeps the routes that were already loaded.
				home_tuijian_linear.setVisibility(View.GONE);
			}

			@Override
			protected void onOtherMessage(Message msg) {
			}
		});
	}
}

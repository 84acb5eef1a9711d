/*
 * Runs the coach-ticket search screen. It shows a start city, a destination, a travel date with
 * its lunar label and a rotating banner, and it opens the city picker and calendar screens. Route
 * state lives in static CoachState fields, and onResume copies them back into the views each time
 * the screen returns. A normal search goes checkAndQueryStations, then searchCities, then
 * queryTickets, then querySchedules, then openScheduleList. The special-line button instead chains
 * loadStartCity, loadStations and searchSchedule. Every step finishes in TypedHandler callbacks,
 * and each step starts the next one from inside its callback.
 */
package cn.ralledor.phone.coach.ticket.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.bean.Weather;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.ActivityStack;
import cn.ralledor.phone.app.util.AsyncImageLoader;
import cn.ralledor.phone.app.util.CommonUtils;
import cn.ralledor.phone.app.util.LunarCalendar;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.util.TaskExecutor;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.app.view.MScrollView;
import cn.ralledor.phone.app.view.ScrollDotView;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.order.ui.CanlendarActivity2;
import cn.ralledor.phone.coach.order.view.TipDialog;
import cn.ralledor.phone.coach.ticket.bean.BusLine;
import cn.ralledor.phone.coach.ticket.bean.CityMessage;
import cn.ralledor.phone.coach.ticket.bean.SellTimer;
import cn.ralledor.phone.coach.ticket.bean.StationMessage;
import cn.ralledor.phone.coach.ticket.bean.WebScheduleVo;
import cn.ralledor.phone.coach.ticket.query.CityStationQuery;
import cn.ralledor.phone.coach.ticket.query.TicketScheduleService;
import cn.ralledor.phone.net.EntityDao;
import cn.ralledor.phone.net.ShareInfoLoader;
import cn.ralledor.phone.ui.HomeGroupActivity;

import com.ant.liao.GifView;
import com.baidu.location.LocationClient;
import com.ta.a.b;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Covers the anonymous Handler subclasses assigned to fields below, which are inner classes that
 * keep a reference to this activity.
 */
@SuppressLint({"ResourceAsColor","HandlerLeak"})
public class PhoneScheduleSearchActivity extends BaseActivity {

	@b
	private TextView tv_city_start;
	
	@b
	private TextView tv_city_end;

	@b
	private RelativeLayout rl_cityswitch;

	@b
	private LinearLayout ll_search_data;


	@b
	private Button btn_bus_search;

	@b
	private TextView tv_special_line;
	
	// Holds the travel date as text such as "2024-03-05". searchSchedule and queryTickets read it
	// back as the query date, and mHandler uses it as the key into dateWeathTmp.
	private TextView txtStartDate;
	private TextView tv_lunar_calendar;
	private ScrollDotView view_scroll;
	private AsyncImageLoader asyncImageLoader;
	
	public static String startCityCache = "";
	public static String endCityCache = "";
	
	// Menu item ids. onCreateOptionsMenu adds just one item, and it reuses MYBUS365 as the id of
	// its exit action.
	private static final int PASSENGERSTATION = 0;
	private static final int ORDERS = 1;//全部订单
	private static final int MYBUS365 = 2;//我的快巴
	private static final int ABOUTUS = 3;
	private static final int TICKETSKNOW = 4;//购票须知
	private static final int GETTICKSKNOW = 5;//取票须知
	private static final int REFTICKETS = 6;//退改签规则
	private static final int QUESTIONS = 7;//疑问解答

	// Also passed to progressDialog as its listener, both at construction and again before each
	// special-line or schedule query shows the dialog.
	private TicketScheduleService ticketServer;
	private CityStationQuery cityIndexServer;
	private TipDialog tipDialog;


	private Calendar myCalendar;

	private String startStation;
	private String reachStation;
	private String startDate;

	// Last schedule list pulled out of a query result. It is null until a result holds an
	// ArrayList, and it is swapped for an empty list before being put into the "schedule" extra.
	private ArrayList<WebScheduleVo> arrayList;

	private List<String> weathers;
	private Map<String,String> dateMap = new HashMap<String,String>();
	private List<String>mList = new ArrayList<String>();
	
	//定位
	private LocationClient myClient;
	private GifView special_line_gif;//专线班次图片
	private GridView mgv;
	private int mYear;
	private int mMonth;
	private int mDay;
	private TextView tv_weathe;
	private MScrollView mScrollView;
	private String sourceTime;
	private String locationCity;
	private String stationplace = "start";//起点城市默认为start
	private LoadingDialogHelper progressDialog;
	// Maps a date string to weather text. mHandler replaces it with CoachState.cityMap whenever
	// that map is non-empty.
	private Map<String,String> dateWeathTmp = new HashMap<String,String>();
	private String dataday;
	
	@Override
	public void init() {
		mScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		Log.v("mSystem", "首页的"+getTaskId());
		storeDisplaySize();
		setTitleBarIcons("汽车票", R.drawable.back, 0);
		initBanner();
		
		// Seeds locationCity from CoachState.payType. The location handler's message 111 searches
		// this name when it is non-null and otherwise takes the name from the message.
		locationCity = CoachState.payType;

		cityIndexServer = new CityStationQuery();
		ticketServer = new TicketScheduleService();
		
		// ticketServer must already exist here because the dialog keeps it as its listener; built
		// before the line above, the dialog would get null.
		progressDialog = new LoadingDialogHelper(this, ticketServer);
			
		// Runs last so the date and lunar views start with today's values; onResume can later
		// overwrite them through refreshCitySelection.
		initStartDate();
	}

	// Stores the display width in CoachState.displayWidth and the height in CoachState.displayHeight.
	public void storeDisplaySize() {
		// 获取当前显示区域的宽度与高度
		Display display = getWindowManager().getDefaultDisplay();
		int xHeight = display.getWidth();
		int yHeight = display.getHeight();
		
		CoachState.displayWidth = xHeight;
		CoachState.displayHeight = yHeight;
	}

	@Override
	public void setListenerAction(View view) {
		view.getContext();
		switch (view.getId()) {
			case R.id.tv_city_start:
				//open city select window
				Intent intent = new Intent(this,
						CityIndexActivity.class);
				// The start-city tap sends cityidex 1 and the destination tap sends 2, and both
				// send startfrom "coach".
				intent.putExtra("cityidex", 1);
				intent.putExtra("startfrom", "coach");
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			break;
			case R.id.tv_city_end:
				//open city select window
				String str = tv_city_start.getText().toString().trim();
				// The destination picker opens only after a start city is shown. The placeholder
				// "请选择", which the location handler writes when no city matches, counts as no
				// city.
				if(TextUtils.isEmpty(str)||"请选择".equals(str)) {
					MyApplication.showToast(
							"出发城市不能为空");
					return;
				}
				if(!"".equals(tv_city_start.getText().toString().trim())){
					Intent intent1 = new Intent(this,CityIndexActivity.class);
					intent1.putExtra("cityidex", 2);
					intent1.putExtra("startfrom", "coach");
					startActivity(intent1);
					overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
				} else {
					MyApplication.showToast("您还没有选择出发城市");
				}
			break;
			case R.id.rl_cityswitch:
				switchCity();
			break;
			case R.id.ll_search_data:
				// The calendar opens only when the date text is non-empty. After initStartDate it
				// holds today's date.
				if (!TextUtils.isEmpty(txtStartDate.getText().toString().trim())) {
					Intent intent1 = new Intent(this,CanlendarActivity2.class);
					intent1.putExtra("cantitle", "请选择日期");
					intent1.putExtra("canfoot", "取消选择");
					intent1.putExtra("mycanlendar", "coach");
					startActivity(intent1);
                    overridePendingTransition(R.anim.fragment_down_in, R.anim.fragment_up_out);
				}
			break;
			case R.id.btn_bus_search:
				checkAndQueryStations();
			break;
			case R.id.tv_special_line:
				// Sets the listener before showing the dialog. Each later failure in
				// loadStartCity, loadStations or searchSchedule dismisses the dialog using this
				// same text.
				progressDialog.setListener(ticketServer);
				progressDialog.show("专线班次查询中...");
				// Fixed route: start city 北京 and destination 八达岭, looked up through the same chain
				// as a manual special-line search.
				loadStartCity("北京", "八达岭");
			break;
			default:
			break;
		}
	}

	private void initStartDate() {
		String startDateStr = "";
		Calendar calendar = Calendar.getInstance();
		int startYear = calendar.get(Calendar.YEAR);
		int startMonth = calendar.get(Calendar.MONTH);
		int startDay = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so 1 is added before padding. For example, MONTH 2 and day
		// 5 give "-03-05".
		startDateStr = startYear
				+ "-"
				+ (startMonth + 1 < 10 ? "0" + (startMonth + 1)
						: (startMonth + 1)) + "-"
				+ (startDay < 10 ? "0" + startDay : startDay);
		txtStartDate.setText(startDateStr);

		calendar.set(Calendar.YEAR, startYear);
		calendar.set(Calendar.MONTH, startMonth);
		calendar.set(Calendar.DAY_OF_MONTH, startDay);
		// The weekday name and lunar date make the label "农历 <lunar date> (<weekday>)".
		// refreshCitySelection writes a different form without the space or weekday.
		String wdname = CommonUtils.getWeekdayName(calendar
				.get(Calendar.DAY_OF_WEEK));
		LunarCalendar lunar = new LunarCalendar(calendar);
		tv_lunar_calendar.setText("农历 " + lunar.getLunarDate() + " (" + wdname + ")");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MYBUS365, 0, "退出").setIcon(R.drawable.menu_quit);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Exits the whole app through ActivityStack. The method still returns false for every
		// item.
		if (item.getItemId() == MYBUS365) {
			ActivityStack.exitApp();
		}
		
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽菜单键
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// syncCityUrl runs first so the image host and system config follow any city chosen on
		// another screen. refreshCitySelection then copies the chosen route into the views.
		super.onResume();
		syncCityUrl();
		CoachState.flagEnabled = true;
		CoachState.isOnline = false;
		CoachState.stateCode = 1;
		refreshCitySelection();
	}

	/**
	 * 同步各个城市的url
	 */
	private void syncCityUrl() {
		//同步各个城市的URL
		String url = "http://" + CoachState.cityMessage.getUrl() + "/";
		if(url.length() > 15 && !CoachUrls.imageHost.equals(url)) {
			// A stored url that already ends in "/" produces "...//" here, and one slash is
			// trimmed so the host ends in exactly one.
			if(url.substring(url.length() - 2).equals("//")) {
				url = url.substring(0, url.length() - 1);
			}
			CoachUrls.imageHost = url;
			MyApplication.loadSystemConfig("008|012|037");
		}
	}

	/**
	 * 在后台保存当前的出发城市与到达站点
	 */
	public static void saveCurrentRoute() {
		// Runs on TaskExecutor, so the CoachState values are read when the task runs, not when
		// saveCurrentRoute is called.
		TaskExecutor.getInstance().execute(new Runnable(){
			@Override
			public void run() {
				EntityDao dao = new EntityDao<BusLine>(BusLine.class);
				BusLine bl = new BusLine();
				bl.setCitycode(CoachState.cityMessage.getCitycode());
				bl.setIP(CoachState.cityMessage.getIP());
				bl.setStartname(CoachState.cityMessage.getStartname());
				bl.setUrl(CoachState.cityMessage.getUrl());
			
				bl.setStation(CoachState.stationMessage.getName());
				bl.setCityname(StringUtils.normalize(CoachState.stationMessage.getCityname()));
			
				// Deletes any row with the same start name and station before inserting, so each
				// pair is stored once. Both values pass through escapeSql because they are pasted
				// into the condition text.
				dao.delete("startname='" + escapeSql(bl.getStartname()) + "' AND station='" + escapeSql(bl.getStation()) + "'");
				dao.insert(bl);
				dao.initTable();
			}
		});
	}

	// 单引号转义后再拼入 SQL 条件
	private static String escapeSql(String value) {
		// Doubles each single quote so a name like O'Hare becomes O''Hare inside the quoted SQL
		// literal. null passes through unchanged and then shows up as the text null in the
		// condition.
		return value == null ? null : value.replace("'", "''");
	}

	private void loadStartCity(final String startCity,final String end) {
		// A null or empty name does nothing, and that includes leaving an already shown dialog
		// open.
		if(startCity == null || "".equals(startCity)) {
			
		} else {
			cityIndexServer.searchCities(startCity, "1", "100", new TypedHandler<List<CityMessage>>() {

				@Override
				protected void onResult(List<CityMessage> byObj) {
					if (byObj != null && byObj.size() > 0) {
						// Takes the first match as the start city. It must be stored and synced
						// before loadStations, which reads its citycode, url and IP.
						CityMessage msg = byObj.get(0);
						CoachState.cityMessage = msg;
						syncCityUrl();
						tv_city_start.setText(startCity);
						tv_city_end.setText(end);
						loadStations(end);
					} else {
						try {
							progressDialog.dismiss("专线班次查询中...");
						} catch (Exception e) {
							e.printStackTrace();
						}
						MyApplication.showToast("获取" + startCity + "信息失败");
					}
				}

				@Override
				protected void onOtherMessage(Message requestingMsg) {
				}

				@Override
				protected void onStatusMessage(String errorMsg) {
				}
				@Override
				protected void onStringResult(String errorMsg) {
					try {
						progressDialog.dismiss("专线班次查询中...");
					} catch (Exception e) {
						e.printStackTrace();
					}
					MyApplication.showToast("获取" + startCity + "信息失败");
				}

				@Override
				protected void onDataMessage(String errorMsg) {
				}
			});
		}
	}
	
	/**
	 * 根据名字获取站点
	 * @param name 站点名字
	 */
	private void loadStations(String name) {
		if(name == null || "".equals(name)) {
			
		} else {
			final String cityname = name;

			// Uses the city that loadStartCity just stored, so this must only run after that step
			// has succeeded.
			final CityMessage cityarray = CoachState.cityMessage;
			cityIndexServer.searchStations(cityname, cityarray.getCitycode(),
					cityarray.getUrl(), cityarray.getIP(), new TypedHandler<List<StationMessage>>() {
						@Override
						protected void onResult(List<StationMessage> byObj) {
							if (byObj != null && byObj.size() > 0) {
								// The first station found becomes the destination, and
								// searchSchedule then reads it from CoachState.
								StationMessage ssm = byObj.get(0);
								CoachState.stationMessage = ssm;
								searchSchedule();
							} else {
								try {
									progressDialog.dismiss("专线班次查询中...");
								} catch (Exception e) {
									e.printStackTrace();
								}
								MyApplication.showToast("获取" + cityname + "信息失败");
							}
						}

						@Override
						protected void onOtherMessage(Message requestingMsg) {
						}

						@Override
						protected void onStatusMessage(String errorMsg) {
						}

						@Override
						protected void onStringResult(String errorMsg) {
							try {
								progressDialog.dismiss("专线班次查询中...");
							} catch (Exception e) {
								e.printStackTrace();
							}
							MyApplication.showToast("获取" + cityname + "信息失败");
						}

						@Override
						protected void onDataMessage(String errorMsg) {
						}
					});
		}
	}
	@Override
	public void onBackPressed() {
		// super finishes this screen first, and then the home screen is started in its place.
		super.onBackPressed();
		//跳转首页
		startActivityByClass(HomeGroupActivity.class);
	}

	private void searchSchedule() {
		// Reads the date from the view, which is today's date or the value written by
		// refreshCitySelection.
		startDate = txtStartDate.getText().toString().trim();
		if ("".equals(startDate)) {
			MyApplication.showToast("始发日期不能为空");
			try {
				progressDialog.dismiss("专线班次查询中...");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		CityMessage start = CoachState.cityMessage;
		StationMessage end = CoachState.stationMessage;
		// A blank citycode skips the query and only closes the dialog. Null url or IP values are
		// sent as empty strings.
		if (!TextUtils.isEmpty(start.getCitycode())) {
			startStation = start.getStartname();
			reachStation = end.getCityname();
			String url = start.getUrl();
			String ip = start.getIP();
			if (url == null) {
				url = "";
			}
			if (ip == null) {
				ip = "";
			}
			ticketServer.querySchedules(startDate, start.getCitycode(), url, ip,
					reachStation, new TypedHandler<List<Object>>() {

						@Override
						protected void onResult(List<Object> byObj) {

							// Cleared before filling so timers from an earlier search do not pile
							// up. The ArrayList element holds the schedules, and each other
							// element is cast to SellTimer.
							CoachState.sellTimerList.clear();

							for (int i = 0; i < byObj.size(); i++) {
								if (byObj.get(i) instanceof ArrayList) {
									arrayList = (ArrayList<WebScheduleVo>) byObj.get(i);
								} else {
									CoachState.sellTimerList.add((SellTimer) byObj.get(i));
								}
							}
							try {
								progressDialog.dismiss("专线班次查询中...");
							} catch (Exception e) {
								e.printStackTrace();
							}
							openActivity();

						}

						@Override
						protected void onStringResult(String errorMsg) {
							try {
								progressDialog.dismiss("专线班次查询中...");
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The list screen opens even on a string result, carrying whatever
							// arrayList holds from before or an empty list.
							openActivity();
						}

						@Override
						protected void onOtherMessage(Message requestingMsg) {
						}

						@Override
						protected void onStatusMessage(String errorMsg) {
						}

						@Override
						protected void onDataMessage(String errorMsg) {
						}

						private void openActivity() {
							Intent intent = new Intent(
									PhoneScheduleSearchActivity.this,
									SearchSchedulerActivity.class);
							intent.putExtra("startDate", startDate);
							intent.putExtra("startStation", startStation);
							intent.putExtra("reachStation", reachStation);

							// Swaps null for an empty list so SearchSchedulerActivity always gets
							// a "schedule" extra.
							arrayList = (arrayList == null) ? new ArrayList<WebScheduleVo>()
									: arrayList;
							intent.putExtra("schedule", arrayList);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_left_in,
									R.anim.slide_left_out);
						}
					});
		} else {
			try {
				progressDialog.dismiss("专线班次查询中...");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int btnId = v.getId();
		// The title-bar back button goes to the home screen after BaseActivity's own click
		// handling.
		if (btnId == R.id.btn_left) {
			startActivityByClass(HomeGroupActivity.class);
		}
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 9 uses CoachState.cityMap when it has entries and looks up the weather for
			// the date shown.
			case 9:
				if(CoachState.cityMap.size() > 0){
					dateWeathTmp = CoachState.cityMap;
				}
				String datedata = txtStartDate.getText().toString();
				String weth = dateWeathTmp.get(datedata);
				tv_weathe.setText(weth);
				tv_weathe.setVisibility(View.GONE);
				break;
			case 99:
				// Message 99 carries the selected date in obj. Null or empty dates are ignored.
				String selectetDate = (String) msg.obj;
				if (!"".equals(selectetDate) && selectetDate != null) {
					String weather = dateWeathTmp.get(selectetDate);
					tv_weathe.setText(weather);
					tv_weathe.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	
	//加载首页圆点切换图片
	private void initBanner(){
		final List<View> views = new ArrayList<View>();
		final Resources res = getResources();
		asyncImageLoader = new AsyncImageLoader();
		view_scroll = (ScrollDotView) findViewById(R.id.view_scroll);
		ShareInfoLoader loader = new ShareInfoLoader();
		final int[] rids = new int[]{
				R.drawable.a,	R.drawable.b,
		};
		// Asks for share info with code "102". The returned string is only handed to showBanner;
		// the images themselves come from CoachState.descriptionList.
		loader.requestShareInfo("102",new TypedHandler() {

			@Override
			protected void onOtherMessage(Message msg) {
				
			}

			@Override
			protected void onStatusMessage(String errorMsg) {
				
			}

			@Override
			protected void onStringResult(String errorMsg) {
				
			}
			
			@Override
			protected void onResult(Object result) {
				showBanner((String) result);
			}
			
			@Override
			protected void onDataMessage(String errorMsg) {
				
			}
			
			protected void showBanner (String result)
			{
				// When CoachState.endStation is "1" the banner is hidden and no images are built.
				if ("1".equals(CoachState.endStation))
				{
					view_scroll.setVisibility(View.GONE);
				}
				else
				{
					view_scroll.setVisibility(View.VISIBLE);
					for(int i = 0; i<CoachState.descriptionList.size();i++) {
						final ImageView imageView = new ImageView(PhoneScheduleSearchActivity.this);
						final String url = CoachState.descriptionList.get(i).getImage();
						// A bitmap returned right away is shown at once. Otherwise the ImageView
						// stays empty until the callback delivers the image.
						Bitmap bitmap = asyncImageLoader.loadBitmap(url, new AsyncImageLoader.ImageCallback() {
							@Override
							public void onImageLoaded(Bitmap bitmap,String imageUrl) {
								imageView.setImageBitmap(bitmap);
							}
						});
						if (bitmap==null) {
							bitmap = BitmapFactory.decodeResource(res, rids[1]);
							imageView.setImageBitmap(null);
						}else {
							imageView.setImageBitmap(bitmap);
						}
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						views.add(imageView);
					}
					// All views are built before the scroller receives them, and only then does
					// looping start.
					view_scroll.setViews(views,PhoneScheduleSearchActivity.this);
					view_scroll.setLoopTime(3);
					view_scroll.setIsShowClose(true);
					view_scroll.startLoop();
				}
			}
		});
	}
	
	// Copies the start city name, the destination station name and, when both are set, the stored
	// date and lunar text into the views. A stored date therefore replaces today's date.
	private void refreshCitySelection() {
		//显示已选的出发城市、到达站点和出发日期
    	if (CoachState.cityMessage != null) {
			String beginCity = CoachState.cityMessage.getStartname();
			tv_city_start.setText(beginCity);
		}

		if (CoachState.stationMessage != null) {
			String endCity = CoachState.stationMessage.getName();
			tv_city_end.setText(endCity);
		}
		
		if (CoachState.userName != null && CoachState.userPhone != null) {
			String startDateText = CoachState.userName;
			String lunarText = CoachState.userPhone;
			txtStartDate.setText(startDateText);
			tv_lunar_calendar.setText("农历"+lunarText);
		}
	}

	private void switchCity() {
		String start = tv_city_start.getText().toString().trim();
		String end = tv_city_end.getText().toString().trim();

		// Both fields must be non-empty before swapping, because swapCities reads names from both
		// cityMessage and stationMessage.
		if(TextUtils.isEmpty(start)) {
			MyApplication.showToast("未选择出发城市");
			return;
		}

		if(TextUtils.isEmpty(end)) {
			MyApplication.showToast("未选择目的城市");
			return;
		}

		//对调信息
		swapCities();

		//重新显示
		refreshCitySelection();
	}
	
	private void checkAndQueryStations() {
		String startCity = tv_city_start.getText().toString().trim();
		String endCity = tv_city_end.getText().toString().trim();

		if(TextUtils.isEmpty(startCity)) {
			MyApplication.showToast("未选择出发城市");
			return;
		}

		if(TextUtils.isEmpty(endCity)) {
			MyApplication.showToast("未选择目的城市");
			return;
		}

		//保证站点存在
		cityIndexServer.searchCities(startCity, "1", "10", new TypedHandler<List<CityMessage>>() {

			@Override
			protected void onStatusMessage(String errorMsg) {
				PhoneScheduleSearchActivity.this.progressDialog.show("班次查询中");
			}

			@Override
			protected void onDataMessage(String errorMsg) {
				// Waits 300 ms before closing the dialog, and failures to close are only printed.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							PhoneScheduleSearchActivity.this.progressDialog.dismiss("班次查询中");
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, 300);
			}

			@Override
			protected void onResult(List<CityMessage> byObj) {
				if(byObj != null && byObj.size() > 0) {
					CityMessage city = byObj.get(0);
	
					if(city instanceof CityMessage) {
						// The first match must have the same start name as the current
						// CoachState.cityMessage. Otherwise, as on empty or string results, an
						// empty schedule list is opened.
						if (city.getStartname() != null
								&& city.getStartname().equals(
										CoachState.cityMessage.getStartname())) {

							CoachState.cityMessage = city;
							syncCityUrl();

							queryTickets();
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
			protected void onStringResult(String errorMsg) {
				CoachState.sellTimerList.clear();
				openScheduleList(null);
			}

			@Override
			protected void onOtherMessage(Message requestingMsg) {
			}
		});
	}
	
	private void queryTickets() {
		// Checks the start city, destination and date again, because this also runs after an
		// asynchronous lookup.
		String dateText = txtStartDate.getText().toString().trim();
		String startCity = tv_city_start.getText().toString().trim();
		String endCity = tv_city_end.getText().toString().trim();

		if(TextUtils.isEmpty(startCity)) {
			MyApplication.showToast("请先选择出发城市");
			return;
		}

		if(TextUtils.isEmpty(endCity)) {
			MyApplication.showToast("请先选择目的城市");
			return;
		}

		if(TextUtils.isEmpty(dateText)) {
			MyApplication.showToast("请先选出发日期");
			return;
		}

		final CityMessage start = CoachState.cityMessage;

		// A blank citycode means the city was never resolved, for example after a swap whose
		// lookup did not match.
		if (TextUtils.isEmpty(start.getCitycode())) {
			MyApplication.showToast("请重新选择出发城市");
			return;
		} else {
			String url = start.getUrl();
			String ip = start.getIP();

			if (url == null) {
				url = "";
			}

			if (ip == null) {
				ip = "";
			}

			//查询班次列表
			ticketServer.querySchedules(dateText, 
				start.getCitycode(), url, ip, endCity, new TypedHandler<List<Object>>() {

					@Override
					protected void onStatusMessage(String errorMsg) {
						PhoneScheduleSearchActivity.this.progressDialog.setListener(PhoneScheduleSearchActivity.this.ticketServer);
						PhoneScheduleSearchActivity.this.progressDialog.show(errorMsg);
					}

					@Override
					protected void onDataMessage(String errorMsg) {
						try {
							progressDialog.dismiss(errorMsg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					protected void onResult(List<Object> byObj) {
						CoachState.sellTimerList.clear();
						// Reset so that a result without an ArrayList opens an empty list rather
						// than the previous search's schedules.
						arrayList = null;
						// The response mixes one ArrayList of schedules with SellTimer entries.
						// Any other element type fails the SellTimer cast. When no ArrayList is
						// present, the field stays null and an empty list is opened.
						for (int i = 0; i < byObj.size(); i++) {
							if (byObj.get(i) instanceof ArrayList) {
								arrayList = (ArrayList<WebScheduleVo>) byObj
										.get(i);
							} else {
								CoachState.sellTimerList.add((SellTimer) byObj
										.get(i));
							}
						}
						openScheduleList(arrayList);
					}

					@Override
					protected void onStringResult(String errorMsg) {
						CoachState.sellTimerList.clear();
						openScheduleList(null);
					}

					@Override
					protected void onOtherMessage(Message requestingMsg) {
					}
				});
			//保存当前线路
			saveCurrentRoute();
		}
	}

	/**
	 * 打开列表
	 */
	private void openScheduleList(ArrayList<WebScheduleVo> schedlist) {
		// Reads the date, start and destination from the views at call time, not from CoachState.
		Intent intent = new Intent(this, SearchSchedulerActivity.class);
		intent.putExtra("startDate", txtStartDate.getText().toString());
		intent.putExtra("startStation", tv_city_start.getText().toString().trim());
		intent.putExtra("reachStation", tv_city_end.getText().toString().trim());

		arrayList = (schedlist == null) ? new ArrayList<WebScheduleVo>() : schedlist;
		intent.putExtra("schedule", arrayList);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	private void swapCities() {
		// Example: start 北京 and destination 八达岭 become cityMessage startname 八达岭 and
		// stationMessage name and cityname 北京. Both CoachState objects must be non-null.
		StationMessage stationMessage = new StationMessage();
		stationMessage.setCityname(CoachState.cityMessage.getStartname());
		stationMessage.setName(CoachState.cityMessage.getStartname());
		CityMessage cityMessage = new CityMessage();
		cityMessage.setStartname(CoachState.stationMessage.getName());

		CoachState.stationMessage = stationMessage;
		CoachState.cityMessage = cityMessage;
	}
	
	// Location handler. Message 111 queries cities by name, and the results come back to this same
	// handler's onResult.
	@SuppressLint("HandlerLeak")
	private Handler handler = new TypedHandler<List<?>>() {

			@Override
			protected void onOtherMessage(Message requestingMsg) {
				switch (requestingMsg.what) {
				case 111:
					System.out.println("locationCity=>"+locationCity);
					if (locationCity != null) {
						// Searches for locationCity when it is already set. Only when it is null
						// is the name taken from the message's obj.
						cityIndexServer.searchCities(locationCity, "1", "100", (TypedHandler) handler);
					} else {
						String cityName = (String) requestingMsg.obj;
						locationCity = cityName;
						System.out.println("var:"+locationCity);
						cityIndexServer.searchCities(locationCity, "1", "100", (TypedHandler) handler);
					}
					break;
				}

			}

			@Override
			protected void onResult(List<?> byObj) {
				if (byObj != null && byObj.size() > 0) {
					// The type of the first element decides how the list is read: a CityMessage
					// list or a weather forecast list.
					if (byObj.get(0) instanceof CityMessage) {
						cityMessages = (List<CityMessage>) byObj;
						// Each entry is handled in turn. A non-matching entry shows "请选择" only
						// while the start field is empty. cityMessage is set only on a name
						// match.
						for (CityMessage city : cityMessages) {
							String startname = city.getStartname();
							if (startname != null
									&& startname.equals(locationCity)) {
								// A matching city replaces the text only while the placeholder
								// "请选择" is shown, so a city the user already chose is kept.
								if ("请选择".equals(tv_city_start.getText().toString())) {
									tv_city_start.setText(locationCity);
									tv_city_start.setTextColor(getResources().getColor(R.color.heia));
									tv_city_start.getPaint().setFakeBoldText(true);
								}
								CoachState.cityMessage = city;
							} else if (TextUtils.isEmpty(tv_city_start.getText().toString())) {
								tv_city_start.setText("请选择");
								tv_city_start.setTextColor(getResources().getColor(R.color.home_gray_text));
								tv_city_start.getPaint().setFakeBoldText(true);
							}

						}
					}

					if (byObj.get(0) instanceof Weather.WeatherFuture) {

						// Forecasts are only kept in this field and printed.
						futures = (List<Weather.WeatherFuture>) byObj;
						for (Weather.WeatherFuture weatherFuture : futures) {
							System.out.println(weatherFuture);

						}

					}
				}

			}

			@Override
			protected void onStatusMessage(String errorMsg) {
			}

			@Override
			protected void onStringResult(String errorMsg) {
			}

			@Override
			protected void onDataMessage(String errorMsg) {
			}
			// Keep the most recent city and forecast lists delivered to this handler.
			private List<CityMessage> cityMessages;
			private List<Weather.WeatherFuture> futures;
	};
}

/*
 * Runs the home search screen, which gathers a departure city, a destination and a date, then asks
 * TicketServer for matching schedules. initViews records the screen size, creates the servers and
 * resets the station fields; this fills in today's date, the lunar date and a weather lookup.
 * Picks made on other screens come back through onNewIntent as extras (stationplace, dataday,
 * lunarday, daojishi), while the chosen cities themselves live in AppConfig.startCity and
 * AppConfig.reachCity. updateServerUrl keeps AppPaths.baseUrl in step with the start city's url on
 * every resume and before each query. Weather loads run on TaskExecutor, with callbacks that hold
 * this activity.
 */
package cn.ralledor.jxphone.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.MyApplication;
import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.bean.CityMessage;
import cn.ralledor.jxphone.bean.WebScheduleVo;
import cn.ralledor.jxphone.config.AppConfig;
import cn.ralledor.jxphone.config.AppPaths;
import cn.ralledor.jxphone.prefs.ConfigStore;
import cn.ralledor.jxphone.server.CityServer;
import cn.ralledor.jxphone.server.TicketServer;
import cn.ralledor.jxphone.util.ActivityStack;
import cn.ralledor.jxphone.util.BackKeyUtil;
import cn.ralledor.jxphone.util.DateUtils;
import cn.ralledor.jxphone.util.TaskExecutor;
import cn.ralledor.jxphone.util.ValidateUtils;
import cn.ralledor.jxphone.view.LoadingDialog;
import cn.ralledor.jxphone.view.TipDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class PhoneScheduleSearchActivity extends BaseActivity {
	
	/**
	 * The message what that resetStationFields sends to handler when a located city is known.
	 */
	private static final int org = 111;
	TicketServer ticketServer;
	LoadingDialog pd;

	private Calendar myCalendar;
	private int mYear, mMonth, mDay;// 年月日 日期
	TipDialog tipDialog;
	private String dataday;// 日历带回日期
	ArrayList<WebScheduleVo> arrayList;
	private ConfigStore preferenceHandle;

	private com.b.a.a_2 httpUtils;
	private String startStation;
	private String reachStation;
	private String startDate;
	private Map<String, String> dateMap = new HashMap<String, String>();
	// 定位城市名称
	String locationCity;

	TextView tv_weathe;

	private List<String> mList = new ArrayList<String>();

	/** 站点文本框 */
	TextView txtStartStation;
	TextView txtReachStation;
	/** 日期文本框 */
	TextView txtStartDate;
	public static String lastStartCity = "";
	public static String lastReachCity = "";
	private String stationplace = "start";
	/** 农历 */
	private TextView tv_lunar_calendar;

	@com.ta.a.b
	private TextView tv_seach_station;
	@com.ta.a.b
	private Button tv_booking_tickets;
	@com.ta.a.b
	private LinearLayout ll_homereach;
	@com.ta.a.b
	private LinearLayout ll_homestart;

	@com.ta.a.b
	private FrameLayout lll_homedate;

	@com.ta.a.b
	private TextView tv_seach_order;
	@com.ta.a.b
	private TextView tv_home_share;
	@com.ta.a.b
	private TextView tv_home_more;
	@com.ta.a.b
	private TextView tv_home_help;

	@com.ta.a.b
	private TextView tv_vip_bus365;

	/**
	 * Order matters: resetStationFields reads txtStartStation, txtReachStation, txtStartDate,
	 * tv_lunar_calendar and tv_weathe, so these must already be bound. It also calls
	 * loadWeatherFor, which uses TaskExecutor.
	 */
	@Override
	public void initViews() {
		Log.v("mSystem", "首页的"+getTaskId());
		initTitleFeature();
		setTitle(getString(R.string.title_station_schedule));
		preferenceHandle = MyApplication.getDbHelper();
		// 获取后台定位城市
		locationCity = AppConfig.locationCity;
		cityIndexServer = new CityServer();
		ticketServer = new TicketServer();
		pd = new LoadingDialog(this, ticketServer);
		resetStationFields();
		
			tv_vip_bus365.setText("我的赣优行");
		
	}

	/**
	 * Only a non-empty dataday changes anything: it is stored, shown and sent to mHandler as
	 * what=99 with the date as obj. Lunar text is prefixed with "农历" and no space, unlike
	 * updateDateDisplay, which adds a space.
	 */
	private void applyIntentDate(Intent data) {
		// 获取首页日历带回日期
		dataday = data.getStringExtra("dataday");
		String lunarday = data.getStringExtra("lunarday");
		if (!TextUtils.isEmpty(dataday)) {
			txtStartDate.setText(dataday);

			Message msg = Message.obtain();
			msg.what = 99;
			msg.obj = dataday;
			mHandler.sendMessage(msg);
		}
		// 获取带回农历
		if (!TextUtils.isEmpty(lunarday)) {
			tv_lunar_calendar.setText("农历"+lunarday);
		}
	}

	/**
	 * A start field showing "请选择" is drawn blue and bold. With no located city the field is forced
	 * back to "请选择"; otherwise the station handler gets an org message. The date is reset to today
	 * last.
	 */
	private void resetStationFields() {
		// 设置“请选择”显示蓝色
		if (txtStartStation.getText().toString().trim().equals("请选择")) {
			txtStartStation.setTextColor(getResources().getColor(
					R.color.text_blue));
			txtStartStation.getPaint().setFakeBoldText(true);
		}
		// 如为空选择
		if (TextUtils.isEmpty(locationCity)) {
			txtStartStation.setText("请选择");
			txtStartStation.setTextColor(getResources().getColor(
					R.color.text_blue));
			txtStartStation.getPaint().setFakeBoldText(true);
		} else {
			Message message = Message.obtain();
			message.what = org;
			handler.sendMessage(message);
		}
		String reachCity = (String) txtReachStation.getText();
		// 如为“请选择”则显示蓝色
		if (reachCity.equals("请选择")) {
			txtReachStation.setTextColor(getResources()
					.getColor(R.color.text_blue));
			txtReachStation.getPaint().setFakeBoldText(true);
		}
		initToday();
	}

	// 初始化今日日期获取时间
	private void initToday() {
		// Calendar.MONTH is zero-based; updateDateDisplay adds 1 when it formats the month.
		myCalendar = Calendar.getInstance();
		mYear = myCalendar.get(Calendar.YEAR);
		mMonth = myCalendar.get(Calendar.MONTH);
		mDay = myCalendar.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}

	// 更新日历并获取农历
	private void updateDateDisplay() {
		// Clears any old weather text before looking up the weather for the current start station
		// text.
		tv_weathe.setText("");
		// 天气调用
		loadWeatherFor(txtStartStation.getText().toString());

		// Builds yyyy-MM-dd with zero padding; for example, month index 8 and day 5 give "-09-05"
		// after the year.
		sourceTime = new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay).toString();

		txtStartDate.setText(sourceTime);

		// Writes the fields back into the calendar before it derives the weekday and the lunar
		// date from it.
		myCalendar.set(Calendar.YEAR, mYear);
		myCalendar.set(Calendar.MONTH, mMonth);
		myCalendar.set(Calendar.DAY_OF_MONTH, mDay);
		String weatherTmp = ValidateUtils.weekDayName(myCalendar.get(Calendar.DAY_OF_WEEK));// 星期
		DateUtils lunar = new DateUtils(myCalendar);
		tv_lunar_calendar.setText("农历 " + lunar.getLunarDate() + "   （"
				+ weatherTmp + "）");
	}

	/**
	 * 检查服务器地址是否已更新，如果已更新则重新获取数据
	 */

	private void updateServerUrl() {
		String url = "http://" + AppConfig.startCity.getUrl() + "/";
		if (url.length() > 15 && !AppPaths.baseUrl.equals(url)) {
			AppPaths.baseUrl = url;
			// 如果服务器地址已变则重新获取数据
			MyApplication.fetchServerData("008|012");
		}
	}

	private void loadWeather() {
		TaskExecutor.getInstance().execute(new WeatherLoadCallback(this));
	}

	CityServer cityIndexServer;

	@SuppressLint("NewApi")
	public void openPage(Class<?> clazz) {
		if (clazz != null) {
			startActivity(new Intent(this, clazz));
			overridePendingTransition(R.anim.anim_activity_startup_rotate,
					R.anim.anim_activity_shutdown_rotate);
		}
	}

	public void loadWeatherFor(String city) {
		// An empty city name starts no weather task.
		if (!TextUtils.isEmpty(city) && !"".equals(city))
			TaskExecutor.getInstance().execute(new WeatherCallback(this, city));
	}

	/**
	 * Receives the what=99 date messages sent by applyIntentDate.
	 */
	Handler mHandler = new DateMessageHandler(this);

	/**
	 * Receives the org (111) station message sent by resetStationFields.
	 */
	Handler handler = new StationMessageHandler(this);

	// 记录屏幕宽高
	public void initTitleFeature() {
		// Stores the display size in global AppConfig fields so other screens can read it.
		Display display = this.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		AppConfig.screenWidth = width;
		AppConfig.screenHeight = height;
	}

	String sourceTime;

	/**
	 * 根据查询set车次
	 */
	public void loadLayoutFromName() {
		// Checks run in order: start city, then a base-url refresh, then destination, then date,
		// then the start city's code. Each failure posts a message and stops. A null url or IP
		// becomes "" before the schedule query, and the weather reload runs right after the query
		// is issued.
		startDate = txtStartDate.getText().toString().trim();
		startStation = txtStartStation.getText().toString().trim();
		reachStation = txtReachStation.getText().toString().trim();
		if ("".equals(startStation) || "请选择".equals(startStation)) {
			MyApplication.sendObjMessage("出发城市不能为空");
		} else {
			updateServerUrl();
			if ("".equals(reachStation) || "请选择".equals(reachStation)) {
				MyApplication.sendObjMessage("目的城市不能为空");
			} else if ("".equals(startDate)) {
				MyApplication.sendObjMessage("始发日期不能为空");
			} else {
				CityMessage fromCity = AppConfig.startCity;
				if (!TextUtils.isEmpty(fromCity.getCitycode())) {
					String station = fromCity.getUrl();
					String ipor = fromCity.getIP();
					if(station==null){
						station = "";
					}
					if(ipor==null){
						ipor = "";
					}
					ticketServer.querySchedules(startDate,
							fromCity.getCitycode(),station,ipor, reachStation,
							new TicketQueryCallback(this));
					loadWeather();
				} else {
					MyApplication.sendObjMessage("请重新选择出发城市");
				}
			}
		}
	}

	Map<String, String> dateWeathTmp = new HashMap<String, String>();

	// 重写菜单方法
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 2 is the one onOptionsItemSelected handles as exit.
		menu.add(0, 2, 0, "退出").setIcon(R.drawable.title_icontui_bg);
		return true;
	}

	private List<String> weathers;

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back-key handling is left to BackKeyUtil, and the key is always consumed.
			BackKeyUtil.handleBack(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Applies any returned date first. The timeout dialog is built on every call but shown only
	 * when daojishi equals "daojishi". After that, stationplace chooses which city fields to
	 * refresh.
	 */
	protected void onNewIntent(Intent intent) {
		// 接收从其他界面返回首页带回的信息
		applyIntentDate(intent);
		String goback = intent.getStringExtra("stationplace");
		String daojishi = intent.getStringExtra("daojishi");
	    tipDialog=new TipDialog(this, "", "订单已超时",new String[] { "确定" }, new View.OnClickListener[] {new OrderTimeoutListener(this)});
		if(!TextUtils.isEmpty(daojishi) && daojishi.equals("daojishi")){
			
			tipDialog.show();
		}
		if (!TextUtils.isEmpty(goback)) {
			if ("start".equals(goback)) {
				// 设置出发城市
				txtStartStation.setText(AppConfig.startCity.getStartname());
				String citycode = AppConfig.startCity.getStartname();
				Log.v("SysLog", AppConfig.startCity.getStartname());
				//截取城市末尾的站和站点所属城市都加载一次天气
				String cityNamenew = citycode.substring(0, citycode.length() - 1);
				Log.v("SysLog", cityNamenew);
				txtStartStation.setTextColor(getResources().getColor(
						R.color.transparent_bg));
				txtStartStation.getPaint().setFakeBoldText(true);
				// 设置天气为空
				tv_weathe.setText("");
				loadWeatherFor(txtStartStation.getText().toString());
				loadWeatherFor(cityNamenew);

			} else if ("reach".equals(goback)) {
				// 设置了目的城市
				txtReachStation.setText(AppConfig.reachCity.getCityname());
				txtReachStation.setTextColor(getResources().getColor(
						R.color.transparent_bg));
				txtReachStation.getPaint().setFakeBoldText(true);
			} else if ("busline".equals(goback)) {
				txtReachStation.setText(AppConfig.reachCity.getCityname());
				txtStartStation.setText(AppConfig.startCity.getStartname());
				// 设置天气为空
				tv_weathe.setText("");
				loadWeatherFor(txtStartStation.getText().toString());
				txtReachStation.setTextColor(getResources().getColor(
						R.color.transparent_bg));
				txtStartStation.setTextColor(getResources().getColor(
						R.color.transparent_bg));
				txtStartStation.getPaint().setFakeBoldText(true);
				txtReachStation.getPaint().setFakeBoldText(true);
				loadLayoutFromName();
			}
		}
	}

	/**
	 * Menu id 2 exits the whole app through ActivityStack; the method returns false for every
	 * item.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// 退出程序
		case 2:
			ActivityStack.exitApp();
			break;
		}
		return false;
	}

	protected void onResume() {
		super.onResume();

		// Refreshes the base url in case the start city changed while another screen was in front.
		updateServerUrl();
		
	}

	@SuppressLint("NewApi")
	@Override
	public void setListenerAction(View v) {
		v.getContext();
		switch (v.getId()) {

		case R.id.tv_station_layout:
			
				Intent intents = new Intent(this, CityIndexActivity.class);
				// 传址出发城市
				intents.putExtra("cityidex", 1);
				startActivity(intents);
				overridePendingTransition(R.anim.anim_activity_startup_rotate,
						R.anim.anim_activity_shutdown_rotate);
			
			break;
		case R.id.ll_homestart:
			// Requires a departure city before opening the city index with cityidex 2.
			String query = txtStartStation.getText().toString().trim();
			if (TextUtils.isEmpty(query) || "请选择".equals(query)) {
				MyApplication.sendObjMessage("出发城市不能为空");
			} else {
				if (!"".equals(txtStartStation.getText().toString().trim())) {
					Intent inten = new Intent(this,CityIndexActivity.class);
					inten.putExtra("cityidex",2);
					startActivity(inten);
					overridePendingTransition(R.anim.anim_activity_startup_rotate,R.anim.anim_activity_shutdown_rotate);
				}else{
					MyApplication.sendObjMessage("您还没有选择出发城市");
				}
			}
			break;

		case R.id.tv_booking_tickets:// 点击班次查询按钮进行查询

			loadLayoutFromName();
			break;
		case R.id.ll_homedate:// 点击日历进行日期选择
			// Opens the calendar only when a date is already shown; mycanlendar tells the calendar
			// which screen called it.
			if (!TextUtils.isEmpty(txtStartDate.getText().toString().trim())) {
				Intent intent = new Intent(this, CanlendarActivity.class);
				// 标题名
				intent.putExtra("cantitle", "请选择日期");
				// 按钮名
				intent.putExtra("canfoot", "取消选择");
				// 返回区分
				intent.putExtra("mycanlendar", "PhoneScheduleSearchActivity");
				startActivity(intent);
				overridePendingTransition(
						R.anim.anim_activity_startup_rotate_slow,
						R.anim.anim_activity_shutdown_rotate_slow);
			}
			break;
		case R.id.tv_seach_station:
			openPage(StationActivity.class);
			break;

			// 点击查询订单
		case R.id.tv_seach_order:
			// AppConfig.isVip decides between the member order search and the regular order
			// search.
			if(!AppConfig.isVip){
				openPage(SearchOrderActivity.class);
			}else{
				openPage(VipFindOrderActivity.class);
			}
			
			break;
		case R.id.tv_my_bus365:
			openPage(MyBus365Activity.class);
			break;
			// 点击更多详情选项
		case R.id.tv_home_more:
			openPage(MoreContentActivity.class);
			break;
		case R.id.tv_home_help:
			openPage(HelpActivity.class);
			break;
		case R.id.tv_home_share:
			openPage(ShareToActivity.class);
			break;

		}
	}
}

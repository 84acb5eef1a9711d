/*
 * Shows coach schedules for one route and date, lets the user step or pick the date, filter, sort
 * and inspect each schedule, and starts the ticket purchase. The full server result lives in
 * dataList, while UIList holds the filtered subset that the list adapter draws. applyFilter
 * rebuilds UIList from dataList using the masks in filter, and sortBy or sortByRadioId reorder
 * both lists so a later filter keeps the order. loadSchedules fetches a date's schedules and
 * departure stations, and schedulerHandler shows and dismisses the loading dialog around it. A buy
 * tap runs checkSchedule, then loadOrderInfo, which fills shared state before OrderActivity opens.
 */
package cn.ralledor.phone.coach.ticket.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.ActivityStack;
import cn.ralledor.phone.app.util.CommonUtils;
import cn.ralledor.phone.app.util.LunarCalendar;
import cn.ralledor.phone.app.util.Logger;
import cn.ralledor.phone.app.util.ScheduleComparators;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.util.ViewAnimator;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.app.view.xlistview.XListView;
import cn.ralledor.phone.coach.config.CoachParamKeys;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.help.ui.SpecailWebBrowseActivity;
import cn.ralledor.phone.coach.order.ui.CanlendarActivity2;
import cn.ralledor.phone.coach.order.ui.OrderActivity;
import cn.ralledor.phone.coach.order.ui.UnfinishedOrderActivity;
import cn.ralledor.phone.coach.order.view.TipDialog;
import cn.ralledor.phone.coach.ticket.adapter.SearchSchedulerAdapter;
import cn.ralledor.phone.coach.ticket.bean.RecommendRouteVo;
import cn.ralledor.phone.coach.ticket.bean.RouteStation;
import cn.ralledor.phone.coach.ticket.bean.SellTimer;
import cn.ralledor.phone.coach.ticket.bean.TicksFilter;
import cn.ralledor.phone.coach.ticket.bean.WebScheduleVo;
import cn.ralledor.phone.coach.ticket.query.TicketScheduleService;
import cn.ralledor.phone.net.PreferencesStore;
import cn.ralledor.phone.user.account.LoginService;
import cn.ralledor.phone.user.bean.VipUser;
import cn.ralledor.phone.user.ui.UserLoginAcitivty;

import com.b.a.b;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 班次查询页面
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class SearchSchedulerActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * 列表
	 */
	private XListView xlistView;
	/**
	 * 日期
	 */
	private TextView tv_dataday, beforeday, afterday, tv_luner_dataday, failmessage;
	/**
	 * 筛选、排序等
	 */
	private Button btn_sort, btn_filter, btn_sale;
	// Overlay panel for the filter and sort choices; its visibility decides whether Back closes
	// the panel or the whole screen.
	private LinearLayout ll_over;
	/**
	 * 消息显示
	 */
	private TextView tvzongjilu;
	/**
	 * 用户输入的日期字符串
	 */
	private String con_startDate, con_lunarday;
	// Radio group shown in the panel when sorting rather than filtering; init clears its check so
	// no order looks chosen at start.
	private RadioGroup rg_sort;
	private RadioButton rb_time_low, rb_time_high, rb_price_low, rb_price_high;
	/**
	 * 详情布局
	 */
	private View inflate;
	// Sale-window entry for the expanded schedule when its sale state is "4"; it is replaced by a
	// fresh SellTimer before each search, so an unmatched station falls back to the default hours.
	private SellTimer sellTime_01;
	// Filtered schedules that the adapter draws. The adapter keeps this very list, so it is only
	// cleared and refilled in place, never reassigned.
	private ArrayList<WebScheduleVo> UIList = new ArrayList<WebScheduleVo>();
	// Full schedule list for the current date, first taken from the "schedule" extra and later
	// replaced by each loadSchedules result; filtering reads it without changing it, while sorting
	// reorders it.
	private ArrayList<WebScheduleVo> dataList;
	// Filter state: the on-sale flag, a time mask whose low four bits stand for the 6-hour bands,
	// and a station mask whose bit i stands for index i in CoachState.sellTimerList.
	private TicksFilter filter = new TicksFilter();
	private SearchSchedulerAdapter adapter;
	// User id passed to the order calls; buyTicket sets it from vipUser when logged in, otherwise
	// it keeps its earlier value, which starts empty.
	private String id = "";
	private TicketScheduleService scheduleService;
	private LoadingDialogHelper myDialog;
	// 引用年月份
	private int mYear, mMonth, mDay;
	// Last parsed query date; refreshDateUI sets it just before the two disable methods read it,
	// and the day-step clicks reuse it.
	private Date date = null;
	// Code last given to sortBy, reapplied after each reload; 0 leaves the server order.
	private int sortPostion = 0;

	// Needs the views found in injectViews, since it uses btn_sale and rg_sort. The service is
	// built before the dialog helper that receives it, and the date bar is drawn before the first
	// load starts.
	@Override
	public void init() {
		setTitleBarIcons(getString(R.string.title_schdule_list), R.drawable.back, 0);
		scheduleService = new TicketScheduleService();
		myDialog = new LoadingDialogHelper(SearchSchedulerActivity.this, scheduleService);
		// 筛选属性
		btn_sale.setSelected(filter.isOnSale());
		rg_sort.clearCheck();
		bindListeners();
		refreshDateUI();
		loadSchedules();
	}

	// Station choice dialog, rebuilt on each open by showStationDialog; its two buttons are
	// handled in setListenerAction.
	private Dialog dialogChoiceStation;

	@Override
	protected void injectViews() {
		nomoreschdule = View.inflate(getBaseContext(), R.layout.nomoreschdule_list_item, null);
		ll_over = (LinearLayout) findViewById(R.id.ll_over);
		ll_dataday = (LinearLayout) findViewById(R.id.ll_dataday);
		v_cancel = findViewById(R.id.v_cancel);
		failmessage = (TextView) findViewById(R.id.failmessage);
		Intent intent = getIntent();
		tvzongjilu = (TextView) findViewById(R.id.tvzongjilu);
		xlistView = (XListView) findViewById(R.id.scheduleList);
		xlistView.setPullLoadEnable(false);
		xlistView.setPullRefreshEnable(false);
		xlistView.setXListViewListener(this);
		tv_dataday = (TextView) findViewById(R.id.tv_dataday);
		tv_luner_dataday = (TextView) findViewById(R.id.tv_luner_dataday);
		con_startDate = intent.getStringExtra("startDate");
		startStation = intent.getStringExtra("startStation");
		reachStation = intent.getStringExtra("reachStation");
		reachCity = intent.getStringExtra("reachCity");
		// The "schedule" extra must be present, because addAll on a null list throws
		// NullPointerException.
		dataList = intent.getParcelableArrayListExtra("schedule");
		UIList.addAll(dataList);
		// The adapter gets UIList itself and this activity; toggleDetail later reads a ViewHolder
		// back from a row's tag.
		adapter = new SearchSchedulerAdapter(SearchSchedulerActivity.this, R.layout.schedule_list_item_new, UIList, ViewHolder.class, this);
		// The header holds the recommendation rows rebuilt on each UPDATEUI message; the footer is
		// a fixed end-of-list row.
		View headerView = View.inflate(getBaseContext(), R.layout.layout_coach_recommd, null);
		ll_recommend = (LinearLayout) headerView.findViewById(R.id.ll_recommend);
		xlistView.addHeaderView(headerView);
		xlistView.addFooterView(nomoreschdule);
		xlistView.setAdapter(adapter);
		xlistView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		beforeday = (TextView) findViewById(R.id.beforeday);
		afterday = (TextView) findViewById(R.id.afterday);
		btn_sort = (Button) findViewById(R.id.btn_sort);
		btn_filter = (Button) findViewById(R.id.btn_filter);
		btn_sale = (Button) findViewById(R.id.btn_sale);
		rg_sort = (RadioGroup) findViewById(R.id.rg_sort);
		tab_scheduler_time = (TextView) findViewById(R.id.tab_scheduler_time);
		tab_scheduler_price = (TextView) findViewById(R.id.tab_scheduler_price);
		tab_scheduler_cansell = (TextView) findViewById(R.id.tab_scheduler_cansell);
		tab_scheduler_station = (TextView) findViewById(R.id.tab_scheduler_station);
		rb_time_low = (RadioButton) findViewById(R.id.rb_time_low);
		rb_time_high = (RadioButton) findViewById(R.id.rb_time_high);
		rb_price_low = (RadioButton) findViewById(R.id.rb_price_low);
		rb_price_high = (RadioButton) findViewById(R.id.rb_price_high);
		inflateDetailView();
		// The touch listener returns false, so these buttons still receive their click handling.
		btn_sort.setOnTouchListener(sortTouchListener);
		btn_filter.setOnTouchListener(sortTouchListener);
	}

	// Adds one recommendation row to the header. Only the four business codes with an icon produce
	// a row; any other code returns before the row is added. The row is tagged with its
	// RecommendRouteVo, which setListenerAction reads back when it is tapped.
	private void addRecommendView(RecommendRouteVo routeVo) {
		if (routeVo != null) {
			View view = View.inflate(getBaseContext(), R.layout.item_coach_recommend, null);
			view.setTag(routeVo);
			view.setOnClickListener(this);
			TextView tv_businessname = (TextView) view.findViewById(R.id.tv_businessname);
			TextView tv_recommend_departcity = (TextView) view.findViewById(R.id.tv_recommend_departcity);
			TextView tv_recommend_reachcity = (TextView) view.findViewById(R.id.tv_recommend_reachcity);
			TextView tv_recommend_minprice = (TextView) view.findViewById(R.id.tv_recommend_minprice);
			TextView tv_slogan = (TextView) view.findViewById(R.id.tv_slogan);
			ImageView img_recommendicon = (ImageView) view.findViewById(R.id.img_recommendicon);
			tv_businessname.setText(StringUtils.nullToEmpty(routeVo.businessname));
			tv_recommend_departcity.setText(StringUtils.nullToEmpty(routeVo.showstartname));
			tv_recommend_reachcity.setText(StringUtils.nullToEmpty(routeVo.showendname));
			tv_recommend_minprice.setText(StringUtils.nullToEmpty(routeVo.minprice));
			if (StringUtils.isEmpty(routeVo.slogan)) {
				tv_slogan.setVisibility(View.GONE);
			} else {
				tv_slogan.setVisibility(View.VISIBLE);
				tv_slogan.setText(StringUtils.nullToEmpty(routeVo.slogan));
			}
			if ("cjyc".equals(routeVo.businesscode)) {
				img_recommendicon.setImageResource(R.drawable.coach_recommend_yc);
			} else if ("jcbs".equals(routeVo.businesscode)) {
				img_recommendicon.setImageResource(R.drawable.coach_recommend_jcbs);
			} else if ("xybs".equals(routeVo.businesscode)) {
				img_recommendicon.setImageResource(R.drawable.coach_recommend_xybs);
			} else if ("jdbs".equals(routeVo.businesscode)) {
				img_recommendicon.setImageResource(R.drawable.coach_recommend_jdbs);
			} else {
				return;
			}

			ll_recommend.addView(view);
		}

	}

	// One detail view is inflated once and shared by all rows. A view may have only one parent, so
	// hideDetail must detach it from the previous row before toggleDetail adds it to another;
	// otherwise addView throws IllegalStateException.
	public void inflateDetailView() {
		inflate = View.inflate(getBaseContext(), R.layout.scheduledetail_new, null);
		tv_banci = (TextView) inflate.findViewById(R.id.tv_banci);
		tv_bus_type = (TextView) inflate.findViewById(R.id.tv_bus_type);
		tv_bus_state = (TextView) inflate.findViewById(R.id.tv_bus_state);
		tv_licheng = (TextView) inflate.findViewById(R.id.tv_licheng);
		tv_station = (TextView) inflate.findViewById(R.id.tv_station);
	}

	/**
	 * 添加事件监听器
	 */
	private void bindListeners() {

		v_cancel.setOnClickListener(this);
		btn_sale.setOnClickListener(this);
		btn_filter.setOnClickListener(this);
		btn_sort.setOnClickListener(this);
		beforeday.setOnClickListener(this);
		afterday.setOnClickListener(this);
		ll_dataday.setOnClickListener(this);
		failmessage.setOnClickListener(this);
		tab_scheduler_time.setOnClickListener(this);
		tab_scheduler_price.setOnClickListener(this);
		tab_scheduler_cansell.setOnClickListener(this);
		tab_scheduler_station.setOnClickListener(this);
		// Any scroll state change collapses the open detail and forgets its holder, because list
		// rows are reused for other positions while scrolling.
		xlistView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				hideDetail();
				mViewHolder = null;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private TextView tv_banci, tv_bus_type, tv_bus_state, tv_licheng, tv_station, tab_scheduler_time, tab_scheduler_price, tab_scheduler_cansell, tab_scheduler_station;
	private View v_cancel;
	// Sort tab states: 0 is unset, 1 and 2 are the two directions; cansell is 0 or 1 and only
	// drives the third tab's label.
	private int pricepaixu, timepaixu, cansell;
	private String startStation, reachStation, reachCity;

	// Holder of the row whose detail is open, or null when none is; hideDetail does not clear it,
	// so callers set it to null themselves.
	private ViewHolder mViewHolder;
	private LinearLayout ll_dataday;

	/**
	 * 展开或收起班次详情
	 *
	 * @param view
	 *            列表项视图
	 * @param position
	 *            班次在列表中的位置
	 */
	public void toggleDetail(View view, final int position) {
		// Expands the tapped row, or collapses it when it was the open one. The old detail is
		// detached first, then the holder test decides between closing and opening; position
		// indexes UIList, so it must come from the current filtered list.
		hideDetail();

		ViewHolder viewHolder = (ViewHolder) view.getTag();
		// A second tap on the open row only closes it.
		if (viewHolder.equals(mViewHolder)) {
			mViewHolder = null;
			return;
		}
		mViewHolder = viewHolder;
		showArrowDown();
		mViewHolder.ll_schedule_detail.addView(inflate);
		final WebScheduleVo webSchedule = UIList.get(position);
		String departdate = webSchedule.getDepartdate();
		long stationorgid = webSchedule.getStationorgid();
		String code = webSchedule.getCode();
		String passedstationshow = webSchedule.getPassedstationshow();
		// Passed stations are fetched once per schedule; the joined text is stored back into
		// webSchedule, so the next expand shows it without a request. Until the reply comes the
		// field shows "--".
		if (TextUtils.isEmpty(passedstationshow)) {
			setPassedStationText("--");
			scheduleService.queryRouteStations("" + stationorgid, departdate, code, new TypedHandler<ArrayList<RouteStation>>() {
				private String passedstation;

				@Override
				protected void onResult(ArrayList<RouteStation> result) {
					// Joins the station names with arrows and strips the trailing one, e.g.
					// stations A, B, C give "A→B→C→" and then "A→B→C".
					StringBuilder sb = new StringBuilder();
					if (result.size() > 0 && result != null) {
						for (int i = 0; i < result.size(); i++) {
							sb.append(result.get(i).getStationname());
							sb.append("→");
							passedStationShow = sb.toString();
							passedstation = passedStationShow.substring(0, passedStationShow.length() - 1);
						}
						webSchedule.setPassedstationshow(passedstation);
						setPassedStationText(passedstation);
					} else {
						setPassedStationText("--");
					}
					// For schedule type "3" the field shows the departure address instead,
					// overwriting the station text.
					if ("3".equals(webSchedule.getScheduletype())) {
						tv_station.setText("出发站详细地址：" + webSchedule.getAddress());
					}
				}

				@Override
				protected void onStringResult(String result) {
					setPassedStationText("--");
				}

				@Override
				protected void onOtherMessage(Message msg) {
				}

				@Override
				protected void onDataMessage(String msg) {
				}

				@Override
				protected void onStatusMessage(String msg) {
				}
			});
		} else {
			setPassedStationText(passedstationshow);
		}
		// Copies the address of the matching departure station into the schedule; with several
		// matches the last one wins.
		for (int i = 0; i < CoachState.sellTimerList.size(); i++) {
			if (webSchedule.stationorgid == CoachState.sellTimerList.get(i).getStationorgid()) {
				webSchedule.setAddress(CoachState.sellTimerList.get(i).getAddress());
			}
		}
		if ("3".equals(webSchedule.getScheduletype())) {
			tv_station.setText("出发站详细地址：" + webSchedule.getAddress());
		}
		tv_banci.setText(String.format(getString(R.string.tv_banci_), webSchedule.getCode()));
		String bustype = webSchedule.getSeattype();
		// A missing or "0" seat type is shown as "--".
		if (TextUtils.isEmpty(bustype) || "0".equals(bustype)) {
			bustype = "--";
		}
		tv_bus_type.setText(String.format(getString(R.string.tv_bus_type_), webSchedule.getBustype(), bustype));
		String licheng = webSchedule.getRundistance();
		// A missing distance, or the text "null", is shown as "--".
		if (TextUtils.isEmpty(licheng) || "null".equals(licheng)) {
			licheng = "--";
		}
		tv_licheng.setText(String.format(getString(R.string.tv_licheng_detial), licheng));
		// Sale state codes pick the status line: "0" to "3" and "5" use fixed string resources and
		// "4" shows the sale window; any other code leaves the previous text in the shared view.
		if ("2".equals(webSchedule.getIscansell())) {
			setBusState(getString(R.string.schdule_detail_weikaitong));
		} else if ("1".equals(webSchedule.getIscansell())) {
			setBusState(getString(R.string.schdule_detail_cansell));
		} else if ("0".equals(webSchedule.getIscansell())) {
			setBusState(getString(R.string.schdule_detail_zanting));
		} else if ("3".equals(webSchedule.getIscansell())) {
			setBusState(getString(R.string.schdule_detail_outtime));
		} else if ("4".equals(webSchedule.getIscansell())) {
			// The loop picks the entry of sellTimerList with the schedule's stationorgid. That
			// entry's sale window is the one shown.
			sellTime_01 = new SellTimer();
			for (SellTimer sellTimer : CoachState.sellTimerList) {
				if (webSchedule.stationorgid == sellTimer.getStationorgid()) {
					sellTime_01 = sellTimer;
				}
			}
			mysellstarttime = sellTime_01.getSellstarttime();
			mysellendtime = sellTime_01.getSellendtime();
			// When either end of the window is missing, both ends fall back to 5:30 and 17:30.
			if (TextUtils.isEmpty(mysellstarttime) || TextUtils.isEmpty(mysellendtime)) {
				mysellstarttime = "5:30";
				mysellendtime = "17:30";
			}

			setBusState("该班次可售时间范围:\n" + mysellstarttime + "--" + mysellendtime);
		} else if ("5".equals(webSchedule.getIscansell())) {
			setBusState(getString(R.string.schdule_detail_noticket));
		}
	}

	// Restores the up arrow and detaches the shared detail view from the open row; does nothing
	// when no row is open.
	private void hideDetail() {
		if (mViewHolder != null) {
			showArrowUp();
			mViewHolder.ll_schedule_detail.removeAllViews();
		}

	}

	// Static, so every instance shares it: 1 lets the next onNewIntent reload, after which it
	// becomes 2 until the date row is tapped again.
	private static int controlcount = 1;
	// False until the filter panel has built its station boxes once; while false the panel opens
	// with every box unchecked.
	private boolean first = false;

	@Override
	public void setListenerAction(View v) {
		// Each click collapses any open detail first, so a reordered or reloaded list does not
		// keep a detail on a row now showing another schedule.
		hideDetail();
		mViewHolder = null;
		Intent intent;
		int viewId = v.getId();
		switch (viewId) {
		case R.id.v_cancel:
			hideFilterPanel();
			break;
		case R.id.dialog_cancel:
			if (dialogChoiceStation.isShowing()) {
				dialogChoiceStation.dismiss();
			}
			break;
		case R.id.btn_sale:
			// Toggles the on-sale-only flag and refilters; the button's selected state mirrors the
			// flag.
			if (dataList != null && dataList.size() > 0) {
				boolean flag = !filter.isOnSale();
				filter.setOnSale(flag);
				btn_sale.setSelected(flag);
				applyFilter();
				refreshDateUI();
			} else {
				MyApplication.showToast("没有可筛选的数据");
			}
			break;
		case R.id.btn_filter:
			// The filter button opens the filter part of the panel and the sort button opens the
			// radio group; both need loaded data to work on.
			if (dataList != null && dataList.size() > 0) {
				btn_filter.setSelected(false);
				btn_sort.setSelected(true);
				showFilterPanel(true);
			} else {
				MyApplication.showToast("没有可筛选的数据");
			}
			break;
		case R.id.btn_sort:
			if (UIList != null && UIList.size() > 0) {
				btn_filter.setSelected(false);
				btn_sort.setSelected(true);
				showFilterPanel(false);
			} else {
				MyApplication.showToast("没有可排序的数据");
			}
			break;
		// The failure text doubles as a retry button for the current date.
		case R.id.failmessage:
			loadSchedules();
			break;
		case R.id.beforeday: {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date currentDate = new Date();

			try {
				// The date parses to midnight while currentDate carries the current time, so on
				// today's date the check already fails and no earlier day can be chosen. For any
				// later date one day is subtracted.
				date = simpleDateFormat.parse(con_startDate);

				if (date.before(currentDate)) {
					MyApplication.showToast("查询日期不可小于最小可售日期:" + simpleDateFormat.format(currentDate));
					return;
				}
				date = addDays(date, -1);

			} catch (ParseException e) {
				e.printStackTrace();
			}
			// If parsing fails, the field date keeps its earlier value and that value is formatted
			// back.
			con_startDate = simpleDateFormat.format(date);
			loadSchedules();
			refreshDateUI();
		}
			break;
		case R.id.afterday: {
			SimpleDateFormat send = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat lastSendDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			int maxDays = CoachState.maxDays;
			try {

				date = lastSendDateFormat.parse(con_startDate);
				Date currentDate = Calendar.getInstance().getTime();
				date = addDays(date, 1);
				// Worked limit with maxDays 7 at 10:00: maxDate is six days ahead at 10:00.
				// Stepping to day 6 gives its midnight, earlier than maxDate, so it passes;
				// stepping to day 7 fails, so the last reachable date is six days after today,
				// seven days counting today.
				Date maxDate = addDays(currentDate, maxDays - 1);
				// 如果后一天大于等于最大可售
				if (date.getTime() >= maxDate.getTime()) {
					MyApplication.showToast("查询日期不可大于最大可售日期:" + lastSendDateFormat.format(maxDate));
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			con_startDate = send.format(date);
			loadSchedules();
			refreshDateUI();
		}
			break;
		case R.id.ll_dataday:
			// Re-arms onNewIntent so the date chosen in the calendar screen triggers one reload.
			controlcount = 1;
			intent = new Intent(SearchSchedulerActivity.this, CanlendarActivity2.class);
			intent.putExtra("cantitle", "请选择日期");
			intent.putExtra("canfoot", "取消选择");
			intent.putExtra("mycanlendar", "SearchSchedulerActivity");
			startActivity(intent);
			overridePendingTransition(R.anim.fragment_down_in, R.anim.fragment_up_out);
			hideFilterPanel();
			break;
		case R.id.btnBuy: {
			// Buying needs a logged-in user; otherwise the login screen opens and nothing else
			// happens.
			if (!CoachState.isLoaded) {
				startActivityByClass(UserLoginAcitivty.class);
				return;
			}
			config = MyApplication.initDbHelper();
			if (CoachState.isLoaded) {
				vipUser = config.a(VipUser.class);
				userid = vipUser.getUserid();
			} else {
				userid = "";
			}
			// The buy button's tag is the row position in UIList, and the row root is taken four
			// parents up, so this depends on the row layout's nesting.
			int position = (Integer) v.getTag();
			View viewroot = (View) v.getParent().getParent().getParent().getParent();
			WebScheduleVo webSchedule = UIList.get(position);
			CoachState.sessionId = webSchedule.getScheduletype();
			// Only sale state "1" starts the purchase; any other state opens the row's detail,
			// whose status line shows the sale state.
			if ("1".equals(webSchedule.getIscansell())) {
				b.a(SearchSchedulerActivity.this, "btn_buy_ticket");
				// Refreshes system parameters 016, 018 and 038 in parallel with the schedule
				// check. Their results land in CoachState when they arrive.
				loadSystemParams("016|018|038");
				buyTicket(userid, webSchedule, vipUser);
			} else {
				b.a(SearchSchedulerActivity.this, "btn_bus_vehicledetial");
				toggleDetail(viewroot, position);
			}
		}
			break;
		case R.id.tab_scheduler_time:
			// Cycle 0→1→2→1: the first tap chooses 1 and later taps alternate between 1 and 2.
			// State 1 sorts with code 2 (DEPART_DATE_DESC) and state 2 with code 1
			// (DEPART_DATE_ASC), matching the labels in updateSortLabels; the price tab is reset.
			if (timepaixu == 0) {
				timepaixu = 1;
			} else if (timepaixu == 1) {
				timepaixu = 2;
			} else if (timepaixu == 2) {
				timepaixu = 1;
			} else {
				timepaixu = 0;
			}

			if (UIList != null && UIList.size() > 0) {
				if (timepaixu == 1) {
					sortBy(2);
				} else {
					sortBy(1);
				}
			}
			pricepaixu = 0;
			updateSortLabels(timepaixu, pricepaixu, cansell);

			break;
		case R.id.tab_scheduler_price:
			// Same cycle for price: state 1 sorts with code 4 (PRICE_DESC), state 2 with code 3
			// (PRICE_ASC); the time tab is reset.
			if (pricepaixu == 0) {
				pricepaixu = 1;
			} else if (pricepaixu == 1) {
				pricepaixu = 2;
			} else if (pricepaixu == 2) {
				pricepaixu = 1;
			} else {
				pricepaixu = 0;
			}
			if (UIList != null && UIList.size() > 0) {
				if (pricepaixu == 1) {
					sortBy(4);
				} else {
					sortBy(3);
				}
			}
			timepaixu = 0;
			updateSortLabels(timepaixu, pricepaixu, cansell);
			break;
		case R.id.tab_scheduler_cansell:
			// cansell only sets the tab label; the list itself follows the filter's on-sale flag,
			// which is flipped here too when data exists.
			if (cansell == 0) {
				cansell = 1;
			} else if (cansell == 1) {
				cansell = 0;
			} else {
				cansell = 0;
			}
			if (dataList != null && dataList.size() > 0) {
				boolean flag = !filter.isOnSale();
				filter.setOnSale(flag);
				applyFilter();
				refreshDateUI();
			}
			updateSortLabels(timepaixu, pricepaixu, cansell);
			break;
		case R.id.tab_scheduler_station:

			// The station dialog opens only when the last load returned at least one departure
			// station.
			if (CoachState.sellTimerList.size() > 0) {
				showStationDialog();
			}

			break;
		case R.id.dialog_ok:
			if (dialogChoiceStation.isShowing()) {
				// At least one station must stay checked; the chosen rows become the station mask
				// before the list is refiltered.
				int checkCount = stationListView.getCheckedItemCount();
				if (checkCount == 0) {
					MyApplication.showToast("最少选择一个出发站");
				} else {
					Logger.debug("dev", "count:" + checkCount + stationListView.getCheckedItemPositions().toString());
					applyStationSelection();
					applyFilter();
					refreshDateUI();
					dialogChoiceStation.dismiss();
				}
			}
			break;
		case R.id.item_coach_recommend:
			try {

				// The tag set in addRecommendView selects the target; each known business code
				// opens the web browse screen with a relative page path.
				RecommendRouteVo recommendRouteVo = (RecommendRouteVo) v.getTag();
				if (recommendRouteVo == null) {
					return;
				}
				MyApplication.initDbHelper().a(VipUser.class).getClienttoken();
				if ("cjyc".equals(recommendRouteVo.businesscode)) {

					intent = new Intent();
					// The whole path with its query is URL-encoded once more before it goes into
					// the "url" extra.
					String url = String.format("/public/thirdpart/citycar/ticket/citycar-list.htmll?fromto=android&startcode=%s&date=%s&reachcode=%s", recommendRouteVo.departcitycode, recommendRouteVo.departdate,
							recommendRouteVo.reachcitycode);
					String encodedUrl = "";
					try {
						encodedUrl = URLEncoder.encode(url, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					intent.putExtra("url", encodedUrl);
					intent.putExtra("title", "");
					intent.setClass(SearchSchedulerActivity.this, SpecailWebBrowseActivity.class);
					startActivity(intent);
				} else if ("jcbs".equals(recommendRouteVo.businesscode)) {
					b.a(this, "bus_gotosl_clicked");
					intent = new Intent();
					// Here the reach city name is encoded inside the query and the whole path is
					// encoded again, so the name reaches the browse screen encoded twice. An
					// encoding exception from the inner call lands in the outer catch.
					String url = String.format("/public/thirdpart/specialline/ticket/specialline-linelists.html?fromto=android&reachname=%s&departdate=%s&citycode=%s&querytype=%s&businesscode=%s",
							URLEncoder.encode(recommendRouteVo.reachcityname, "utf-8"), recommendRouteVo.departdate, recommendRouteVo.departcitycode, "4", recommendRouteVo.businesscode);
					String encodedUrl = "";
					try {
						encodedUrl = URLEncoder.encode(url, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					intent.putExtra("url", encodedUrl);
					intent.putExtra("title", "");
					intent.setClass(SearchSchedulerActivity.this, SpecailWebBrowseActivity.class);
					startActivity(intent);
				} else if ("xybs".equals(recommendRouteVo.businesscode)) {
					b.a(this, "bus_gotosl_clicked");

					intent = new Intent();
					String url = String.format("/public/thirdpart/specialline/ticket/specialline-linelists.html?fromto=android&reachname=%s&date=%s&citycode=%s&querytype=%s&businesscode=%s",
							URLEncoder.encode(recommendRouteVo.reachcityname, "utf-8"), recommendRouteVo.departdate, recommendRouteVo.departcitycode, "4", recommendRouteVo.businesscode);
					String encodedUrl = "";
					try {
						encodedUrl = URLEncoder.encode(url, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					intent.putExtra("url", encodedUrl);
					intent.putExtra("title", "");
					intent.setClass(SearchSchedulerActivity.this, SpecailWebBrowseActivity.class);
					startActivity(intent);
				} else if ("jdbs".equals(recommendRouteVo.businesscode)) {
					b.a(this, "bus_gotosl_clicked");

					// This branch encodes showendname in place on the tagged object before
					// building the path, then encodes the full path.
					recommendRouteVo.showendname = URLEncoder.encode(recommendRouteVo.showendname, "utf-8");
					String url = String.format("/public/thirdpart/specialline/ticket/specialline-linelists.html?fromto=android&reachname=%s&date=%s&citycode=%s&businesscode=%s", recommendRouteVo.showendname,
							recommendRouteVo.departdate, recommendRouteVo.departcitycode, recommendRouteVo.businesscode);
					url = URLEncoder.encode(url, "utf-8");
					intent = new Intent();
					intent.putExtra("url", url);
					intent.putExtra("title", "");
					intent.setClass(SearchSchedulerActivity.this, SpecailWebBrowseActivity.class);
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.rl_item:
			// A tap on the row body reads the position from the buy button's tag, the same source
			// the buy click uses.
			toggleDetail(v, (Integer) v.findViewById(R.id.btnBuy).getTag());
			break;
		default:
			break;
		}
	}

	/**
	 * 立即购票前准备工作，判断是否有未完成订单，检查班次
	 *
	 * @param userid
	 * @param webSchedule
	 * @param vipUser
	 */
	public void buyTicket(final String userid, final WebScheduleVo webSchedule, final VipUser vipUser) {
		// Asks the server whether this schedule may be bought. The reply map carries a "success"
		// code and a "message": "0" goes on to loadOrderInfo, "1" offers the unfinished-order
		// dialog, "11" and "12" show a notice that reloads the list, "7" and "8" show fixed texts,
		// the other listed codes toast the server message, and an unknown code shows a generic
		// error.
		scheduleService.checkSchedule(userid, CoachState.cityMessage.getUrl(), CoachState.cityMessage.getIP(), webSchedule.getId(), new TypedHandler<HashMap<String, String>>() {
			private TipDialog finishDialog;
			private TipDialog priceChange;
			private TipDialog ticketChange;
			private String message;

			@Override
			protected void onResult(HashMap<String, String> result) {
				message = result.get("message");
				// id is refreshed from the logged-in user here; loadOrderInfo and the
				// unfinished-order dialog read it later.
				if (CoachState.isLoaded) {
					id = vipUser.getUserid();
					vipUser.getUsername();
				}

				if ("0".equals(result.get("success"))) {
					loadOrderInfo(id, CoachState.cityMessage.getUrl(), CoachState.cityMessage.getIP(), webSchedule);
				} else if ("1".equals(result.get("success"))) {

					// The first listener opens the unfinished orders when id is set; the second
					// calls continueOrder and, on its result, moves on to loadOrderInfo.
					finishDialog = new TipDialog(SearchSchedulerActivity.this, "", "您还有未完成订单，请点击【支付订单】对未完成订单进行处理", new String[] { "支付订单" },
							new android.view.View.OnClickListener[] { new android.view.View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (!TextUtils.isEmpty(id)) {
										Intent intent = new Intent(SearchSchedulerActivity.this, UnfinishedOrderActivity.class);
										intent.putExtra("currentHost", CoachUrls.imageHost);
										startActivity(intent);
										finishDialog.dismiss();
									}
								}
							}, new android.view.View.OnClickListener() {

								@Override
								public void onClick(View v) {
									new TicketScheduleService().continueOrder(message, id, webSchedule.getId(),
											new TypedHandler() {

												@Override
												protected void onResult(Object result) {
													reloadOrder((String) result);
												}

												@Override
												protected void onStatusMessage(String message) {
													myDialog.show(message);
												}

												@Override
												protected void onDataMessage(String message) {
													try {
														myDialog.dismiss(message);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}

												// Closes the unfinished-order dialog and goes on
												// with the same schedule, as a "0" reply would.
												protected void reloadOrder(String result) {

													finishDialog.dismiss();
													loadOrderInfo(id, CoachState.cityMessage.getUrl(), CoachState.cityMessage.getIP(), webSchedule);
												}

												@Override
												protected void onOtherMessage(Message msg) {
												}

												@Override
												protected void onStringResult(String result) {
												}
											});
								}
							} });
					finishDialog.show();
				} else if ("2".equals(result.get("success"))) {

					MyApplication.showToast(message);
				} else if ("3".equals(result.get("success"))) {

					MyApplication.showToast(message);
				} else if ("4".equals(result.get("success"))) {

					MyApplication.showToast(message);
				} else if ("5".equals(result.get("success"))) {

					MyApplication.showToast(message);
				} else if ("6".equals(result.get("success"))) {

					MyApplication.showToast(message);
				} else if ("7".equals(result.get("success"))) {

					MyApplication.showToast("对不起！由于您取消订单的次数过多，今日将不能继续购票！");
				} else if ("8".equals(result.get("success"))) {

					MyApplication.showToast("该班次票价异常");
				} else if ("9".equals(result.get("success"))) {

					MyApplication.showToast(message);
				} else if ("10".equals(result.get("success"))) {
					MyApplication.showToast(message);
				} else if("11".equals(result.get("success")))
				{
					// Codes "11" and "12" show the same notice that departure time or price has
					// changed; confirming reloads the schedules for the current date.
					priceChange=new TipDialog(SearchSchedulerActivity.this, "", "该班次发车时间/票价有修改,请重新选择购票！", new String[] { "确定" },
							new android.view.View.OnClickListener[] { new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									priceChange.dismiss();
									loadSchedules();
								}
							} });
					priceChange.show();
				} else if("12".equals(result.get("success")))
				{
					ticketChange =new TipDialog(SearchSchedulerActivity.this, "", "该班次发车时间/票价有修改,请重新选择购票！", new String[] { "确定" },
							new android.view.View.OnClickListener[] { new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ticketChange.dismiss();
									loadSchedules();
								}
							} });
					ticketChange.show();
				}else
				{
					MyApplication.showToast("服务异常");
				}
			}
			@Override
			protected void onStringResult(String result) {
				MyApplication.showToast(result);
			}

			@Override
			protected void onDataMessage(String msg) {
				try {
					// A failure while closing the dialog is only printed.
					myDialog.dismiss(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onStatusMessage(String msg) {
				myDialog.show(msg);
			}

			@Override
			protected void onOtherMessage(Message msg) {
			}
		});
	}

	// Fetches the pre-order data for the schedule and opens OrderActivity; the service's status
	// and data messages drive the loading dialog. config must already be assigned, as the buy
	// click does before buyTicket.
	public void loadOrderInfo(String userid, String url, String ip, final WebScheduleVo webSchedule) {
		scheduleService.findPrepareData(userid, url, ip, webSchedule.getId(), new TypedHandler<HashMap<String, String>>() {

			@Override
			protected void onResult(HashMap<String, String> result) {
				// Prepare-order values are stored before OrderActivity starts, and
				// CoachState.webSchedule is set before startActivity, so both are in place when the
				// order screen opens.
				config.a("mustbuyinsur", result.get("mustbuyinsur"));
				config.a("premium", result.get("premium"));
				config.a("myIsrefund", result.get("myIsrefund"));
				config.a("myIschanging", result.get("myIschanging"));
				config.a("myTakewaysval", result.get("myTakewaysval"));
				config.a(CoachParamKeys.maxPassengerKey, result.get("maxpassener"));
				config.a("myTakeposition", result.get("myTakeposition"));
				config.a("myGettickettime", result.get("myGettickettime"));
				CoachState.orderStatus = result.get("myIsinsure");
				CoachState.selectedCity = result.get("takeways");
				Intent intent = new Intent(SearchSchedulerActivity.this, OrderActivity.class);
				intent.putExtra("specialcertsupport", result.get("specialcertsupport"));
				intent.putExtra("supportTicketName", result.get("supportTicketName"));
				CoachState.webSchedule = webSchedule;
				startActivity(intent);

			}

			@Override
			protected void onOtherMessage(Message msg) {
			}

			@Override
			protected void onStringResult(String result) {
			}

			@Override
			protected void onDataMessage(String msg) {
				try {
					myDialog.dismiss(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onStatusMessage(String msg) {
				myDialog.show(msg);
			}
		});
	}

	public void setPassedStationText(String text) {
		tv_station.setText("途经站：" + text);
	}

	// Loads schedules for con_startDate toward reachStation. hasFinishedB stays false while the
	// request runs, so UPDATEUI keeps the loading dialog open until a result or failure arrives.
	public void loadSchedules() {

		hasFinishedB = false;
		schedulerHandler.sendEmptyMessage(SEARCHING);
		scheduleService.querySchedules(con_startDate, CoachState.cityMessage.getCitycode(), CoachState.cityMessage.getUrl(),
				CoachState.cityMessage.getIP(), reachStation, new TypedHandler<List<Object>>() {

					@Override
					protected void onOtherMessage(Message msg) {

					}

					@Override
					protected void onResult(List<Object> result) {
						onLoadComplete();
						// Stations are cleared first so the station mask bits index only this
						// date's stations.
						CoachState.sellTimerList.clear();
						// The result mixes one schedule list with SellTimer station entries; an
						// element that fails the cast to ArrayList is taken as a station. If
						// several lists arrive, the last one becomes dataList.
						for (int j = 0; j < result.size(); j++) {
							try {
								dataList = (ArrayList<WebScheduleVo>) result.get(j);
							} catch (Exception e) {
								CoachState.sellTimerList.add((SellTimer) result.get(j));
							}
						}

						// Filter, then reapply the remembered sort, then refresh the labels, so
						// new data keeps the user's choices; UPDATEUI then redraws and closes the
						// dialog.
						applyFilter();
						sortBy(sortPostion);
						refreshDateUI();
						hasFinishedB = true;
						schedulerHandler.sendEmptyMessage(UPDATEUI);
					}

					@Override
					protected void onStringResult(String result) {
						// On failure the retry text is shown, while dataList and UIList keep the
						// previous date's schedules.
						xlistView.stopRefresh();
						failmessage.setVisibility(View.VISIBLE);
						hasFinishedB = true;
						schedulerHandler.sendEmptyMessage(UPDATEUI);
					}

					@Override
					protected void onDataMessage(String msg) {

					}

					@Override
					protected void onStatusMessage(String msg) {

					}
				});
	}

	// Calendar handles month and year roll-over, e.g. adding -1 to the first of a month gives the
	// last day of the month before.
	public static Date addDays(Date currentDate, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentDate);
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal.getTime();
	}

	// Redraws the date bar and result text from con_startDate, which must be in yyyy-MM-dd form.
	// The weekday comes from the split fields, today and tomorrow replace it, the arrows are
	// re-enabled and then disabled at the limits, and the count shown is the filtered UIList size.
	private void refreshDateUI() {
		updateListVisibility();
		String[] str_times = con_startDate.trim().split("-");
		mYear = Integer.valueOf(str_times[0]);
		mMonth = Integer.valueOf(str_times[1]);
		mDay = Integer.valueOf(str_times[2]);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, mYear);
		// Calendar months are zero-based, hence the minus one.
		calendar.set(Calendar.MONTH, (mMonth - 1));
		calendar.set(Calendar.DAY_OF_MONTH, mDay);

		int week = calendar.get(Calendar.DAY_OF_WEEK);
		con_lunarday = CommonUtils.getWeekdayName(week);

		CoachState.userName = con_startDate;
		tv_dataday.setText(con_startDate);
		tv_luner_dataday.setText(con_lunarday);

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		try {
			date = simpleDateFormat.parse(con_startDate);
			// Both arrows are enabled first so a date moved away from a limit gets its arrow back;
			// the two checks then disable the ones at a limit.
			beforeday.setEnabled(true);
			beforeday.setTextColor(getResources().getColor(R.color.blue_text));
			afterday.setEnabled(true);
			afterday.setTextColor(getResources().getColor(R.color.blue_text));
			disableBeforeDayIfPast();
			disableAfterDayIfMax();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (LunarCalendar.isToday(con_startDate)) {

			tv_luner_dataday.setText("今天");
		}

		if (LunarCalendar.isTomorrow(con_startDate)) {
			tv_luner_dataday.setText("明天");
		}
		if (dataList != null && dataList.size() > 0) {

			tvzongjilu.setText(Html.fromHtml(String.format("<html><body>从%1$s到%2$s搜索结果为<font color=\"#1D6FD6\">%3$d</font>条</body></html>", startStation, reachStation, UIList.size())));
		} else {
			tvzongjilu.setText(Html.fromHtml(String.format("<html><body>从%1$s到%2$s搜索结果为<font color=\"#1D6FD6\">%3$d</font>条</body></html>", startStation, reachStation, UIList.size())));
		}
		// When CoachState.zone is set and ticketStatus is 1, the zone text replaces the result
		// count.
		if (!StringUtils.isEmpty(CoachState.zone) && CoachState.ticketStatus == 1) {
			tvzongjilu.setText(CoachState.zone);
		}
		// mMonth ends zero-based, matching Calendar.MONTH.
		mMonth--;
	}

	/**
	 * 后一天要比最大时间小
	 */
	private void disableAfterDayIfMax() {
		// The after arrow is disabled on the last reachable date. With maxDays 7 the limit is five
		// days ahead at the current time; midnight six days ahead is after it, so the arrow greys
		// out there, in line with the check in the afterday click.
		Date aMaxTime = addDays(new Date(), CoachState.maxDays - 2);
		if (date.after(aMaxTime)) {
			afterday.setEnabled(false);
			afterday.setTextColor(getResources().getColor(R.color.gray_text));
		}
	}

	/**
	 * 前一天不能小于当前时间
	 */
	private void disableBeforeDayIfPast() {
		// The query date is midnight, so on today's date it is already before now and the back
		// arrow greys out; later dates keep it enabled.
		Date currentDate = new Date();
		if (date.before(currentDate)) {
			beforeday.setEnabled(false);
			beforeday.setTextColor(getResources().getColor(R.color.gray_text));
		}
	}

	// With rows the list shows and the retry text hides; with none only the retry text is shown,
	// and pull-to-refresh stays off either way.
	private void updateListVisibility() {
		if (UIList != null && UIList.size() != 0) {
			xlistView.setVisibility(View.VISIBLE);
			failmessage.setVisibility(View.GONE);
			xlistView.setPullRefreshEnable(false);
		} else {
			failmessage.setVisibility(View.VISIBLE);
			xlistView.setPullRefreshEnable(false);
		}
	}

	// The calendar screen comes back here with dataday and lunarday extras; empty extras keep the
	// current values. Only the first delivery after a date-row tap reloads, because controlcount
	// then moves to 2.
	@Override
	protected void onNewIntent(Intent intent) {
		String dataday = intent.getStringExtra("dataday");
		String lunarday = intent.getStringExtra("lunarday");
		if (!TextUtils.isEmpty(dataday)) {
			con_startDate = dataday;
		}

		if (!TextUtils.isEmpty(lunarday)) {
			con_lunarday = lunarday;
		}
		if (controlcount == 1) {
			loadSchedules();
			refreshDateUI();
			controlcount = 2;
		}
	}

	// Back first closes the open panel; only with the panel gone does it finish the screen.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (ll_over.getVisibility() == View.GONE) {
				finish();
				return true;
			} else {
				hideFilterPanel();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	// False while a schedule request is running; together with hasFinishedR it gates the delayed
	// dialog dismissal in UPDATEUI.
	private boolean hasFinishedB = true;

	/**
	 * 排序点击事件
	 *
	 * @param radioId
	 *            被选中的排序按钮
	 */
	private void sortByRadioId(int radioId) {
		// Maps the panel's radio buttons to the same comparators as sortBy, sorting both lists so
		// a later applyFilter keeps the order. It does not change sortPostion, so a reload
		// reapplies the last tab order instead.
		switch (radioId) {
		case R.id.rb_time_low:

			// The legacy merge sort property is set before the date sorts only; the price sorts
			// leave it as it is.
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			Collections.sort(UIList, ScheduleComparators.DEPART_DATE_ASC);
			Collections.sort(dataList, ScheduleComparators.DEPART_DATE_ASC);
			break;
		case R.id.rb_time_high:
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			Collections.sort(UIList, ScheduleComparators.DEPART_DATE_DESC);
			Collections.sort(dataList, ScheduleComparators.DEPART_DATE_DESC);
			break;
		case R.id.rb_price_low:
			Collections.sort(UIList, ScheduleComparators.PRICE_ASC);
			Collections.sort(dataList, ScheduleComparators.PRICE_ASC);
			break;
		case R.id.rb_price_high:
			Collections.sort(UIList, ScheduleComparators.PRICE_DESC);
			Collections.sort(dataList, ScheduleComparators.PRICE_DESC);
			break;
		default:
			break;
		}

		adapter.notifyDataSetChanged();

	}

	// After sorting, all four buttons are unchecked so the same choice fires again on its next
	// tap; those unchecks arrive here with isChecked false and are ignored.
	private CompoundButton.OnCheckedChangeListener sortCheckedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				sortByRadioId(buttonView.getId());
				rb_time_low.setChecked(false);
				rb_time_high.setChecked(false);
				rb_price_low.setChecked(false);
				rb_price_high.setChecked(false);
				hideFilterPanel();
			}
		}
	};

	/**
	 * 触摸事件
	 */
	private View.OnTouchListener sortTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			event.getAction();
			return false;
		}
	};

	/**
	 * 筛选数据
	 */
	private void applyFilter() {
		// Rebuilds UIList from dataList in dataList's order. A schedule stays when it passes the
		// on-sale flag, its departure hour's band is set in the time mask, and its station bit is
		// set in the station mask. The adapter is not notified here; callers redraw afterwards.
		UIList.clear();
		byte timeMask = filter.getTime();
		// An empty time mask means no band was chosen and is read as all four bands, 15.
		if (timeMask == 0) {
			timeMask = 15;
		}
		int stationMask = filter.getStation();
		// A station mask of -2 is read as -1, where every bit is set and every station passes.
		if (stationMask == -2) {
			stationMask = -1;
		}
		for (WebScheduleVo webScheduleVo : dataList) {
			// With the on-sale flag only sale state "1" passes.
			if (filter.isOnSale() && !"1".equals(webScheduleVo.getIscansell())) {
				continue;
			}
			String departtime = webScheduleVo.getDeparttime();
			// Bands are six hours wide: departure "13:45" gives hour 13, band 13/6 = 2 and bit 4,
			// which is the 12–18 box in the filter panel.
			String[] times = departtime.split(":");
			int time = Integer.valueOf(times[0]);
			int checkBit = (int) Math.pow(2, time / 6);
			if ((timeMask & checkBit) == 0) {
				continue;
			}
			int sellTimerIndex = CoachState.sellTimerList.indexOf(webScheduleVo);
			// Station bit i stands for index i in CoachState.sellTimerList. A schedule not found
			// in that list is tested against 255, so it passes whenever any of the low eight
			// station bits is set.
			checkBit = (sellTimerIndex == -1 ? 255 : (int) Math.pow(2, sellTimerIndex));
			if ((stationMask & checkBit) == 0) {
				continue;
			}
			UIList.add(webScheduleVo);
		}
		// Positions change, so the open detail is collapsed.
		hideDetail();
		mViewHolder = null;
	}

	// Hides the panel and clears both button highlights; the chosen filter and sort stay as they
	// are.
	private void hideFilterPanel() {
		ll_over.setVisibility(View.GONE);
		btn_filter.setSelected(false);
		btn_sort.setSelected(false);
	}

	// Shows the panel with a slide animation and either the filter controls or the sort group; the
	// matching controls are rebound each time it opens.
	private void showFilterPanel(boolean showFilter) {
		ll_over.setVisibility(View.VISIBLE);
		ViewAnimator.slideView(ll_over, getWallpaperDesiredMinimumHeight() / 2, 0.0F);
		LinearLayout ll_filter = (LinearLayout) findViewById(R.id.ll_filter);
		ll_filter.setOnClickListener(null);
		rg_sort.setOnClickListener(null);
		if (showFilter) {
			rg_sort.setVisibility(View.GONE);
			ll_filter.setVisibility(View.VISIBLE);
			bindFilterDialog();
		} else {
			rg_sort.setVisibility(View.VISIBLE);
			ll_filter.setVisibility(View.GONE);
			bindSortListeners();
		}
	}

	private void bindSortListeners() {
		rb_time_low.setOnCheckedChangeListener(sortCheckedListener);
		rb_time_high.setOnCheckedChangeListener(sortCheckedListener);
		rb_price_low.setOnCheckedChangeListener(sortCheckedListener);
		rb_price_high.setOnCheckedChangeListener(sortCheckedListener);
	}

	// Fills the filter panel from the current filter. The time boxes reflect the time mask and the
	// station boxes are rebuilt from CoachState.sellTimerList with box i checked when bit i is
	// set, except on the first opening, when every box starts unchecked. Cancel leaves the filter
	// unchanged; confirm writes both masks and refilters.
	@SuppressLint("ResourceAsColor")
	private void bindFilterDialog() {
		final CheckBox cb_time_00_06, cb_time_06_12, cb_time_12_18, cb_time_18_24;
		cb_time_00_06 = (CheckBox) findViewById(R.id.cb_time_0_6);
		cb_time_06_12 = (CheckBox) findViewById(R.id.cb_time_6_12);
		cb_time_12_18 = (CheckBox) findViewById(R.id.cb_time_12_18);
		cb_time_18_24 = (CheckBox) findViewById(R.id.cb_time_18_24);
		byte timeMask = filter.getTime();
		// first becomes true inside the station loop, so while sellTimerList is empty it stays
		// false and the boxes keep opening unchecked.
		if (!first) {
			cb_time_00_06.setChecked(false);
			cb_time_06_12.setChecked(false);
			cb_time_12_18.setChecked(false);
			cb_time_18_24.setChecked(false);
		} else {
			cb_time_00_06.setChecked((timeMask & 1) > 0);
			cb_time_06_12.setChecked((timeMask & 2) > 0);
			cb_time_12_18.setChecked((timeMask & 4) > 0);
			cb_time_18_24.setChecked((timeMask & 8) > 0);

		}
		final LinearLayout startStationContainer = (LinearLayout) findViewById(R.id.ll_start);
		int count = CoachState.sellTimerList.size();
		int h2 = cb_time_06_12.getPaddingTop();
		// Old station boxes are removed so the box count equals the current station count and box
		// i matches station i.
		startStationContainer.removeAllViews();
		int stationMask = filter.getStation();
		for (int i = 0; i < count; i++) {
			SellTimer sellTimer = CoachState.sellTimerList.get(i);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			CheckBox checkBox = new CheckBox(this);
			checkBox.setTextColor(R.color.black_text);
			checkBox.setText(sellTimer.getBusshortname());
			checkBox.setButtonDrawable(R.drawable.bigboxcustomstyle);
			checkBox.setPadding(50, h2, 0, 0);
			checkBox.setLayoutParams(params);
			if (first) {
				checkBox.setChecked((stationMask & (int) Math.pow(2, i)) > 0);
			} else {
				checkBox.setChecked(first);
				first = true;
			}

			startStationContainer.addView(checkBox);
		}
		final TextView btn_queding = (TextView) findViewById(R.id.btn_queding_filter);
		TextView btn_quxiao = (TextView) findViewById(R.id.btn_quxiao_filter);
		btn_quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideFilterPanel();
			}
		});
		btn_queding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideFilterPanel();
				// Time and station masks are both written before applyFilter reads them.
				applyTimeChecks();
				applyStationChecks();
				applyFilter();
				refreshDateUI();
			}

			// Station box i sets or clears bit 2^i, matching the index into
			// CoachState.sellTimerList that applyFilter tests.
			public void applyStationChecks() {
				// Bits above the last box are left untouched: from a mask of -1, unchecking box 1
				// gives -1 & ~2 = -3, which still passes every other station.
				int size = startStationContainer.getChildCount();
				for (int i = 0; i < size; i++) {
					CheckBox checkBox = (CheckBox) startStationContainer.getChildAt(i);
					int bit = (int) Math.pow(2, i);
					if (checkBox.isChecked()) {
						filter.setStation((filter.getStation()) | bit);
					} else {
						filter.setStation((filter.getStation()) & ~(bit));
					}
				}
			}

			// Each time box sets or clears one bit. With only the 00–06 and 12–18 boxes checked
			// the mask is 1|4 = 5, so an 08:00 departure (bit 2) is dropped; with none checked the
			// mask is 0, which applyFilter reads as all bands.
			public void applyTimeChecks() {
				if (cb_time_00_06.isChecked()) {
					filter.setTime((byte) (filter.getTime() | 1));
				} else {
					filter.setTime((byte) (filter.getTime() & ~1));
				}
				if (cb_time_06_12.isChecked()) {
					filter.setTime((byte) (filter.getTime() | 2));
				} else {
					filter.setTime((byte) (filter.getTime() & ~2));
				}
				if (cb_time_12_18.isChecked()) {
					filter.setTime((byte) (filter.getTime() | 4));
				} else {
					filter.setTime((byte) (filter.getTime() & ~4));
				}
				if (cb_time_18_24.isChecked()) {
					filter.setTime((byte) (filter.getTime() | 8));
				} else {
					filter.setTime((byte) (filter.getTime() & ~8));
				}
			}
		});
	}

	private String passedStationShow;
	private String mysellstarttime, mysellendtime;
	private View nomoreschdule;

	// Both arrow methods need mViewHolder to be set; they only swap the bottom drawable of the
	// open row's arrow text.
	public void showArrowDown() {
		mViewHolder.tv_schdule_arrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.detail_arrow_down);
	}

	public void showArrowUp() {
		mViewHolder.tv_schdule_arrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.detail_arrow_up);
	}

	public void setBusState(String text) {
		tv_bus_state.setText(String.format(getString(R.string.tv_bus_states_), text));
	}

	private String userid;
	private VipUser vipUser;
	private PreferencesStore config;
	private LinearLayout ll_recommend;
	private List<RecommendRouteVo> recommendRouteVos = new ArrayList<RecommendRouteVo>();

	@Override
	protected void onResume() {
		super.onResume();
		CoachState.flagEnabled = true;
	}

	/**
	 * 加载系统参数
	 *
	 * @param parameterCode
	 *            以“|”分隔的参数编码
	 */
	public static void loadSystemParams(String parameterCode) {
		// Static, so it works only through CoachState. Fetches the listed parameter codes and
		// copies three of them into CoachState; an empty or null reply sets CoachState.maxDays to
		// 7 instead.
		LoginService service = new LoginService();
		service.fetchParameters(parameterCode, new TypedHandler<ArrayList<HashMap<String, String>>>() {

			@Override
			protected void onResult(ArrayList<HashMap<String, String>> result) {
				if (result != null && result.size() > 0) {
					for (int i = 0; i < result.size(); i++) {
						// Parameter 016 is a minute count turned into whole hours, rounded up: 90
						// gives ceil(1.5) = 2, and 120 also gives 2.
						if ("016".equals(result.get(i).get("code"))) {
							int value = Integer.valueOf(result.get(i).get("value"));
							CoachState.hourOfDay = (int) Math.ceil(value / (double) 60);
						} else if ("018".equals(result.get(i).get("code"))) {
							CoachState.gridIndex = Integer.valueOf(result.get(i).get("value"));
						} else if ("038".equals(result.get(i).get("code"))) {
							CoachState.paramRemark = result.get(i).get("remark");
						}
					}
				} else {
					CoachState.maxDays = 7;
				}
			}

			@Override
			protected void onOtherMessage(Message msg) {
			}

			@Override
			protected void onStringResult(String result) {
			}

			@Override
			protected void onDataMessage(String msg) {
			}

			@Override
			protected void onStatusMessage(String msg) {
			}
		});
	}

	// Pull refresh reloads the current date; loading more has nothing to fetch, so onLoadMore is
	// empty.
	@Override
	public void onRefresh() {
		loadSchedules();
	}

	@Override
	public void onLoadMore() {

	}

	// Ends any refresh or load-more indicator and stamps the refresh time in yyyy-MM-dd HH:mm
	// form.
	private void onLoadComplete() {
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String time = sdf.format(Long.valueOf(System.currentTimeMillis()));
		xlistView.setRefreshTime(time);
	}

	/**
	 * 更新排序条
	 *
	 * @param timePaiXu
	 * @param pricepaixu
	 * @param cansell
	 */
	private void updateSortLabels(int timePaiXu, int pricepaixu, int cansell) {
		// States 1 and 2 of each tab show a direction text and anything else the plain label;
		// cansell 1 shows the buyable-only label.
		if (timePaiXu == 1) {
			tab_scheduler_time.setText("时间从晚到早");
		} else if (timePaiXu == 2) {
			tab_scheduler_time.setText("时间从早到晚");
		} else {
			tab_scheduler_time.setText("时间");
		}
		if (pricepaixu == 1) {
			tab_scheduler_price.setText("价格从高到低");
		} else if (pricepaixu == 2) {
			tab_scheduler_price.setText("价格从低到高");
		} else {
			tab_scheduler_price.setText("价格");
		}
		if (cansell == 1) {
			tab_scheduler_cansell.setText("可购班次");
		} else {
			tab_scheduler_cansell.setText("全部班次");
		}
	}

	// Codes 1 and 2 sort by departure ascending and descending, 3 and 4 by price ascending and
	// descending; 0 and others only redraw. Both lists are sorted so applyFilter, which copies in
	// dataList order, keeps the order.
	private void sortBy(int selected) {
		sortPostion = selected;
		switch (selected) {
		case 2:
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			Collections.sort(UIList, ScheduleComparators.DEPART_DATE_DESC);
			Collections.sort(dataList, ScheduleComparators.DEPART_DATE_DESC);
			break;
		case 1:
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			Collections.sort(UIList, ScheduleComparators.DEPART_DATE_ASC);
			Collections.sort(dataList, ScheduleComparators.DEPART_DATE_ASC);
			break;
		case 3:
			Collections.sort(UIList, ScheduleComparators.PRICE_ASC);
			Collections.sort(dataList, ScheduleComparators.PRICE_ASC);
			break;
		case 4:
			Collections.sort(UIList, ScheduleComparators.PRICE_DESC);
			Collections.sort(dataList, ScheduleComparators.PRICE_DESC);
			break;

		default:
			break;
		}
		adapter.notifyDataSetChanged();
	}

	// Builds a full-width bottom dialog listing the departure stations in sellTimerList order, so
	// row i matches station bit i. Its buttons send clicks to setListenerAction, where dialog_ok
	// writes the mask back.
	void showStationDialog() {
		dialogChoiceStation = new Dialog(SearchSchedulerActivity.this, R.style.theme_dialog_canlendar);
		Window window = dialogChoiceStation.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);
		View view = (View) getLayoutInflater().inflate(R.layout.dialog_choice_stations, null);
		stationListView = (ListView) view.findViewById(R.id.list_chocie_station);
		int count = CoachState.sellTimerList.size();
		String[] items = new String[count];
		for (int i = 0; i < count; i++) {
			SellTimer sellTimer = CoachState.sellTimerList.get(i);
			items[i] = sellTimer.getBusshortname();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(SearchSchedulerActivity.this, R.layout.item_list_single_choice, items);
		stationListView.setAdapter(adapter);
		// Rows are pre-checked from the station mask, e.g. a mask of 5 checks rows 0 and 2.
		for (int i = 0; i < count; i++) {
			boolean isChecked = (filter.getStation() & (int) Math.pow(2, i)) > 0;
			stationListView.setItemChecked(i, isChecked);
		}
		TextView btn_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
		TextView btn_ok = (TextView) view.findViewById(R.id.dialog_ok);
		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		dialogChoiceStation.setContentView(view);
		if (dialogChoiceStation != null && !dialogChoiceStation.isShowing()) {
			dialogChoiceStation.show();
		}
	}

	ListView stationListView;

	// Writes the dialog's checks into the station mask bit by bit; bits beyond the station count
	// are not touched.
	public void applyStationSelection() {
		int itemCount = CoachState.sellTimerList.size();
		for (int i = 0; i < itemCount; i++) {
			boolean isChecked = stationListView.isItemChecked(i);
			int bit = (int) Math.pow(2, i);
			if (isChecked) {
				filter.setStation(filter.getStation() | bit);
			} else {
				filter.setStation((filter.getStation()) & ~(bit));
			}
		}
	}

	// Cancels the running request and drops pending handler messages, including a delayed
	// dismissal, so none of them run after the screen is destroyed.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		scheduleService.cancelTask(false);
		schedulerHandler.removeCallbacksAndMessages(null);
		ActivityStack.removeActivity(this);

	}

	// Row view holder; the adapter is given this class, and toggleDetail reads it back from a
	// row's tag to reach the detail container and the arrow.
	public static class ViewHolder {

		public LinearLayout ll_schedule_detail, ll_banci_shoudan;

		public TextView tv_banci_shoudan, tv_banci_jiaban, tv_schdule_arrow, tv_banci_shikebiao, tv_banci_liushuixian;

		@com.ta.a.b
		public TextView btnBuy;
		@com.ta.a.b
		public RelativeLayout rl_item;

		public TextView txtStartStation, txtReachStation, txtPrice, txtDiscountPrice, tv_banci_tip, mtvresidualseatnum, tvresidualseatnum;

		public TextView  tv_banci_departtime;

		public View view_me;

	}

	// Sequences the loading dialog around a search: SEARCHING shows it, UPDATEUI redraws the
	// header and list, and DISMISSDIALOG closes it.
	private Handler schedulerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCHING:
				if (myDialog != null) {
					myDialog.show(searchString);
				}
				break;
			// The recommendation header is rebuilt from recommendRouteVos on every update and
			// hidden when that list is empty.
			case UPDATEUI:
				// 添加推荐
				if (recommendRouteVos != null && recommendRouteVos.size() > 0 && ll_recommend != null) {
					ll_recommend.setVisibility(View.VISIBLE);
					ll_recommend.removeAllViews();
					for (RecommendRouteVo routeVo : recommendRouteVos) {
						addRecommendView(routeVo);
					}

				} else {
					ll_recommend.setVisibility(View.GONE);
				}

				adapter.notifyDataSetChanged();
				// The dialog closes 300 ms later only when both loads are done.
				if (hasFinishedR && hasFinishedB) {
					schedulerHandler.sendEmptyMessageDelayed(DISMISSDIALOG, 300);
				}
				break;
			case DISMISSDIALOG: {
				try {
					if (myDialog != null) {
						myDialog.dismiss(searchString);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			default:
				break;
			}
		}
	};
	// Loading text passed to both show and dismiss of the dialog helper.
	private String searchString = "班次查询中";
	private boolean hasFinishedR = true;
	// Message codes for schedulerHandler.
	private final int SEARCHING = 99;
	private final int UPDATEUI = 100;
	private final int DISMISSDIALOG = 101;
}

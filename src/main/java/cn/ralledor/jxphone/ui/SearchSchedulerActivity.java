/*
 * Shows a list of bus schedules for one date, received through the starting Intent, and lets the
 * user sort it, filter it, step the date, expand a row's details, and book or buy a ticket. The
 * full result set lives in dataList. UIList is the adapter's backing list and holds only the
 * entries that pass the current TicksFilter bitmasks. A date change calls loadLayoutFromName,
 * which fetches new schedules and restarts this activity with them, and a date picked in the
 * calendar comes back through onNewIntent, gated by the static controlcount. Every click is routed
 * through setListenerAction, and initViews uses views found in bindViews, so bindViews must run
 * first.
 */
package cn.ralledor.jxphone.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.MyApplication;
import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.bean.CreateOrderVo;
import cn.ralledor.jxphone.bean.SellTimer;
import cn.ralledor.jxphone.bean.TicksFilter;
import cn.ralledor.jxphone.bean.VipUser;
import cn.ralledor.jxphone.bean.WebScheduleVo;
import cn.ralledor.jxphone.common.AppConfig;
import cn.ralledor.jxphone.db.ConfigStore;
import cn.ralledor.jxphone.server.OrderServer;
import cn.ralledor.jxphone.server.TConnectListener;
import cn.ralledor.jxphone.server.TicketServer;
import cn.ralledor.jxphone.ui.adapter.ScheduleListAdapter;
import cn.ralledor.jxphone.util.ActivityStack;
import cn.ralledor.jxphone.util.AlertDialogUtil;
import cn.ralledor.jxphone.util.AnimationUtil;
import cn.ralledor.jxphone.util.DateUtils;
import cn.ralledor.jxphone.util.JsonUtil;
import cn.ralledor.jxphone.util.ScheduleComparators;
import cn.ralledor.jxphone.util.Utils;
import cn.ralledor.jxphone.util.ValidateUtils;
import cn.ralledor.jxphone.view.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class SearchSchedulerActivity extends BaseActivity {

	private Button btn_sale;

    // Radio button id of the most recent sort, stored by applySort.
    int checkedId;
    private TextView beforeday,afterday,tvzongjilu;
    ListView listView;
    private Button btn_sort, btn_filter;
    private LinearLayout ll_over,ll_dataday;
    private View v_cancel;
    LoadingDialog myDialog;
    private String reachStation,mysellstarttime,mysellendtime;
    // Full schedule set from the Intent. Filtering reads from it and never removes entries, so
    // clearing a filter can bring every row back.
    ArrayList<WebScheduleVo> dataList;
    TextView  failmessage;
    private TicketServer ticketServer;
    private String con_startDate,con_lunarday;
    String passedStationShow;
    private View inflate;
    ViewHolder mViewHolder;
    private TextView tv_banci;
    private TextView tv_bus_type;
    private TextView tv_bus_state;
    private TextView tv_licheng;
    private TextView tv_station;
    // Rows the adapter displays. applyFilter rebuilds it from dataList, and row positions taken
    // from view tags index into this list, not into dataList.
    private ArrayList<WebScheduleVo> UIList = new ArrayList<WebScheduleVo>();
    private RadioGroup rg_sort;
    VipUser vipUser;
    ConfigStore config;
    private String userid ;
    RadioButton rb_time_low,rb_time_high,rb_price_low,rb_price_high;
    private TextView tv_dataday,tv_luner_dataday;
    private ScheduleListAdapter adapter;
    private View nomoreschdule;
    private SellTimer sellTime_01;
    // Filter state. The time byte uses bits 1, 2, 4 and 8 for four departure-hour bands, the
    // station int uses bit 2^i for index i of AppConfig.sellTimers, and an on-sale flag sits
    // alongside them.
    TicksFilter filter = new TicksFilter();
    String pendingDataday = "";
    String pendingLunarday = "";
    // Static, so it is shared by every instance of this activity. Opening the calendar sets it to
    // 1, and the first onNewIntent that follows sets it to 2, so only that one returned date
    // triggers a search.
    private static int controlcount=1;
    private int mYear;
    private int mMonth;
    private int mDay;
    // Target day computed by the afterday and beforeday branches of setListenerAction.
    private Date date = null;
    
    
    /**
     * 按指定时间间隔递加日期
     *
     * @param specifiedDay
     *            要递加或者递减的日期
     * @param timeinterval
     *            要递加或者递减的天数
     * @return date类型的时间
     */
    public static Date addDays(Date specifiedDay, int timeinterval) {
        // Calendar.add carries across month and year ends. Adding 1 to the last day of a month
        // gives the first day of the next month, and a negative interval moves backwards.
        Calendar c = Calendar.getInstance();
        c.setTime(specifiedDay);
        c.add(Calendar.DATE, timeinterval);
        Date dateResult = c.getTime();
        return dateResult;
    }

    // Sorts both UIList and dataList with the same comparator. applyFilter walks dataList in
    // order, so a later filter keeps the chosen order. An id that matches no case sorts nothing
    // but still refreshes the adapter.
    private void applySort(int checkedId) {
        this.checkedId = checkedId;
        switch (checkedId) {
            case R.id.rb_time_asc:
            	// The legacy merge sort property is set only before the two time comparators, not
            	// before the price ones.
            	System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Collections.sort(UIList, ScheduleComparators.timeAsc);
                Collections.sort(dataList, ScheduleComparators.timeAsc);
                break;
            case R.id.rb_time_desc:
            	System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Collections.sort(UIList, ScheduleComparators.timeDesc);
                Collections.sort(dataList, ScheduleComparators.timeDesc);
                break;
            case R.id.rb_price_asc:
            	Collections.sort(UIList,ScheduleComparators.priceAsc);
            	Collections.sort(dataList,ScheduleComparators.priceAsc);
            	break;
            case R.id.rb_price_desc:
            	Collections.sort(UIList,ScheduleComparators.priceDesc);
            	Collections.sort(dataList,ScheduleComparators.priceDesc);
            	break;
        }
        adapter.notifyDataSetChanged();
    }

    // Makes the overlay panel visible before animating it so the slide can be seen. It then shows
    // exactly one of the two panel bodies: the sort radio group or the filter layout.
    private void toggleFilterPanel(boolean showFilters) {
        ll_over.setVisibility(View.VISIBLE);
      //  滑动
        AnimationUtil.animate(ll_over, (getWallpaperDesiredMinimumHeight()/2), 0.0F);
        
        LinearLayout ll_filter = (LinearLayout) findViewById(R.id.ll_filter);
        ll_filter.setOnClickListener(null);
        rg_sort.setOnClickListener(null);
        
        // Filter mode rebuilds its checkboxes from the current filter on every open. Sort mode
        // attaches the radio listeners again on every open.
        if (showFilters) {
            rg_sort.setVisibility(View.GONE);
            ll_filter.setVisibility(View.VISIBLE);
            populateFilterPanel();
        } else {
            rg_sort.setVisibility(View.VISIBLE);
            ll_filter.setVisibility(View.GONE);
            bindSortListeners();
        }
    }

    /**
     * 绑定事件
     */
    private void bindClickListeners() {
        // The activity itself is the click listener for these views, and each of their ids has a
        // case in setListenerAction.
        v_cancel.setOnClickListener(this);
        btn_sale.setOnClickListener(this);
        btn_filter.setOnClickListener(this);
        btn_sort.setOnClickListener(this);
        beforeday.setOnClickListener(this);
        afterday.setOnClickListener(this);
        ll_dataday.setOnClickListener(this);
        failmessage.setOnClickListener(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
               // Any scroll callback collapses the open detail. This keeps the single shared
               // detail view from staying inside a row that scrolls away or is reused for another
               // position.
               clearDetailView();
            }
        });
    }

    /**
     * 清除车次详情视图
     */
    final void clearDetailView() {
        // A null mViewHolder means no row is expanded. Otherwise the arrow icon is reset and the
        // shared detail view is detached. The holder reference is kept here, and callers set it to
        // null themselves.
        if (mViewHolder != null) {
            hideArrowDown();
            mViewHolder.ll_schedule_detail.removeAllViews();
        }
    }

    /**
     * 更换日期
     */
    final void refreshDateHeader() {
        // Expects con_startDate as year-month-day separated by '-'. Each part goes through
        // Integer.valueOf, so a missing part or a non-numeric part throws.
        updateListVisibility();
        String[] YYYYMMDD = con_startDate.trim().split("-");
        mYear = Integer.valueOf(YYYYMMDD[0]);
        mMonth = Integer.valueOf(YYYYMMDD[1]);
        mDay = Integer.valueOf(YYYYMMDD[2]);
        // getInstance starts at the current moment. Only the year, month and day are replaced. The
        // month is reduced by 1 because Calendar months count from zero, so a month part of "03"
        // becomes 2.
        Calendar ca = Calendar.getInstance();
        //设置年份  
        ca.set(java.util.Calendar.YEAR, mYear);  
        //设置月份  
        ca.set(java.util.Calendar.MONTH, mMonth-1);
        //设置日期  
        ca.set(java.util.Calendar.DATE, mDay);
        
        String weekDay = ValidateUtils.getWeekName(ca.get(Calendar.DAY_OF_WEEK));
        // The header line is built from the lunar date text that DateUtils gives for this
        // calendar, followed by the weekday name in brackets.
        DateUtils d = new DateUtils(ca);
		String day = "农历" + d.getLunarDate() +"（" + weekDay + "）";
		
        con_lunarday = day;
        tv_dataday.setText(con_startDate);
        tv_luner_dataday.setText(con_lunarday);
        // The count shown is UIList's size, but the guard checks dataList. A filter that removes
        // every row therefore shows 0 through the first branch.
        if(dataList != null && dataList.size() > 0)
        	tvzongjilu.setText(UIList.size() + "条搜索结果");
        else
        	tvzongjilu.setText("0条搜索结果");
    }

    // Depends on UIList, not dataList. When a filter leaves no rows, failmessage appears, and
    // tapping it runs a new search.
    private void updateListVisibility() {
        if (UIList != null && UIList.size() != 0) {
            listView.setVisibility(View.VISIBLE);
            failmessage.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            failmessage.setVisibility(View.VISIBLE);
        }
    }
    
    // Rebuilds UIList from dataList in dataList's order. A schedule is kept only if it passes all
    // three tests: on-sale, time band and station. A time mask of 0 or a station mask of 0 empties
    // the list.
    final void applyFilter() {
        UIList.clear();
        final byte time = filter.getTime();
        final int station = filter.getStation();
        for (WebScheduleVo schedule : dataList) {
            // 是否筛选在售
            if (filter.isOnSale() && !"1".equals(schedule.getIscansell()))
                continue;
            // 是否筛选时段
            String[] localTime = schedule.getDeparttime().split(":");
            // The band is the departure hour divided by 6, and the bit is 2 raised to that band.
            // For example, "14:20" gives 14 / 6 = 2, so the bit is 4, and the row stays only if
            // the third time checkbox is set. Hours 0–23 map to bits 1–8.
            int localTimeAlias = (int) Math.pow(2,
                    Integer.valueOf(localTime[0]) / 6);
            if ((localTimeAlias & time) == 0)
                continue;

            // 是否筛选站
            int id = AppConfig.sellTimers.indexOf(schedule);
            // When the schedule is not found in AppConfig.sellTimers, the alias 0xFF matches any
            // station mask that has one of its low eight bits set.
            int stationAlias = (id == -1 ? 0xFF : (int) Math.pow(2, id));
            if ((stationAlias & station) == 0)
                continue;

            UIList.add(schedule);
        }
        // The adapter is refreshed and the expanded row dropped because positions in UIList have
        // changed, so the old holder would point at a different schedule.
        adapter.notifyDataSetChanged();
        // 切换数据集后需要收起该view
        clearDetailView();
        mViewHolder = null;
    }

    // Only hides the panel and clears the button highlights. The filter and the sort stay as they
    // are.
    final void hideFilterPanel() {
        ll_over.setVisibility(View.GONE);
        btn_filter.setSelected(false);
        btn_sort.setSelected(false);
    }

    // A RadioGroup switch unchecks one button and checks another, so only the newly checked
    // callback sorts and closes the panel.
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                applySort(buttonView.getId());
                hideFilterPanel();
            }
        }
    };

    private void bindSortListeners() {
        rb_time_low.setOnCheckedChangeListener(checkedChangeListener);
        rb_time_high.setOnCheckedChangeListener(checkedChangeListener);
        rb_price_low.setOnCheckedChangeListener(checkedChangeListener);
        rb_price_high.setOnCheckedChangeListener(checkedChangeListener);
    }

    // Syncs the panel with the filter. Time checkboxes mirror bits 1, 2, 4 and 8. Station
    // checkboxes are regenerated from AppConfig.sellTimers, with child index x tied to bit 2^x.
    // For example, the third station is bit 4. The complete button reads the masks back by that
    // same child index.
    @SuppressLint("ResourceAsColor")
    @SuppressWarnings("deprecation")
    private void populateFilterPanel() {
    	
        final CheckBox cb_today = (CheckBox) findViewById(R.id.cb_today);
        final CheckBox cb_aftertoday = (CheckBox) findViewById(R.id.cb_aftertoday);
        final CheckBox cb_afterlater = (CheckBox) findViewById(R.id.cb_afterlater);
        final CheckBox cb_otherday = (CheckBox) findViewById(R.id.cb_otherday);

        final byte time = filter.getTime();
        cb_today.setChecked((time & 1) > 0);
        cb_aftertoday.setChecked((time & 2) > 0);
        cb_afterlater.setChecked((time & 4) > 0);
        cb_otherday.setChecked((time & 8) > 0);

        final LinearLayout ll_filter_station = (LinearLayout) findViewById(R.id.ll_filter_station);
        final int count = AppConfig.sellTimers.size();
        // Generated checkboxes reuse the top padding of an existing layout checkbox so their text
        // lines up with it.
        int defaultDrawblePadding = cb_aftertoday.getPaddingTop();
        // Clears the previous station checkboxes so that reopening the panel does not add
        // duplicates.
        ll_filter_station.removeAllViews();
        final int station = filter.getStation();
        for (int x = 0; x < count; x++) {
            final SellTimer timer = AppConfig.sellTimers.get(x);
            CheckBox cb = new CheckBox(this);
            cb.setTextColor(R.color.filter_station_text);
            cb.setText(timer.getBusshortname());
            cb.setButtonDrawable(R.drawable.shape_cb_stationfilter);
            cb.setPadding(50, defaultDrawblePadding, 0, 0);
            cb.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            int stationAlias = (int) Math.pow(2, x);
            cb.setChecked((stationAlias & station) > 0);
            ll_filter_station.addView(cb);
        }

        // Reset only closes the panel. Unsaved checkbox changes are lost, because the next open
        // re-syncs them from the filter.
        TextView btn_clean = (TextView) findViewById(R.id.btn_reset_filter);
        TextView btn_complete = (TextView) findViewById(R.id.btn_complete_filte);

        btn_clean.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                hideFilterPanel();
            }
        });

        // Builds both masks from the checkboxes. For example, checking the first and fourth time
        // boxes gives 1 | 8 = 9. The masks are stored in the filter and then applied.
        btn_complete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {

                /* 收集当前筛选信息 */

                byte times = 0;
                // 数字 表示 对应时间 位权值为 1
                if (cb_today.isChecked())
                    times |= 1;
                // 数字表示 对应时间 位权值为 2
                if (cb_aftertoday.isChecked())
                    times |= 2;
                // 数字表示 对应时间 位权值为 4
                if (cb_afterlater.isChecked())
                    times |= 4;
                // 数字表示 对应时间 位权值为 8
                if (cb_otherday.isChecked())
                    times |= 8;

                // Station bits follow child order, which matches the order the checkboxes were
                // created in from AppConfig.sellTimers.
                int stations = 0;
                int count = ll_filter_station.getChildCount();
                for (int i = 0; i < count; i++) {
                    CheckBox cb = (CheckBox) ll_filter_station.getChildAt(i);
                    if (cb.isChecked()) {
                        // 第 一位 位权值为 1
                        stations |= (int) Math.pow(2, i);
                    }
                }

                /* 更新筛选数据 */
                filter.setTime(times);
                filter.setStation(stations);
                // applyFilter() 此方法中有清除筛选数据的操作
                // 然后更新数据
                applyFilter();
                // 恢复UI
                hideFilterPanel();
            }

        });
    }

        // Creates the TicketServer and the LoadingDialog bound to it, and clears any sort
        // selection. It uses btn_sale and rg_sort, which bindViews has already found.
        @Override
    public void initViews() {
        setTitleWithButtons(getString(R.string.title_search_schedule),
                R.drawable.btn_back_selector, R.drawable.nav_btn_refresh);
        ticketServer = new TicketServer();
        myDialog = new LoadingDialog(this, ticketServer);

        // The button's selected state mirrors the filter's on-sale flag.
        btn_sale.setSelected(filter.isOnSale());
        // 清除排序
        rg_sort.clearCheck();
        // 绑定控件事件
        bindClickListeners();

    }

    // Toggles the details of one row. The currently expanded row is collapsed first. Tapping the
    // same row again leaves it collapsed. Any other row gets the single shared detail view
    // attached and filled from UIList at the given position.
    public void expandItem(View view, int position) {
        clearDetailView();
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // 再次点击收回车次详情视图
        if (viewHolder.equals(mViewHolder)) {
            mViewHolder = null;
        } else {
            mViewHolder = viewHolder;
            showArrowUp();
            mViewHolder.ll_schedule_detail.addView(inflate);

            final WebScheduleVo schedule = UIList.get(position);

            final String startdate = schedule.getDepartdate();
            final long stationorgid = schedule.getStationorgid();
            final String code = schedule.getCode();
            String passedstationshow = schedule.getPassedstationshow();
            // The passed-stations text is fetched lazily, with "--" shown while the request runs.
            // An empty reply or the literal string "null" also becomes "--".
            if (TextUtils.isEmpty(passedstationshow)) {
            	setPassedStation("--");
				ticketServer.getPassedStations(stationorgid + "", startdate,
						code, new TConnectListener() {
							@Override
							public void connectSuccess(String resultString) {
								JsonUtil<WebScheduleVo> ju = new JsonUtil<WebScheduleVo>(
										WebScheduleVo.class);
								WebScheduleVo passedschedule = ju
										.parseObject(resultString);
								String passedStation = passedschedule.getPassedstationshow();
								if(TextUtils.isEmpty(passedStation) || "null".equals(passedStation)) {
									passedStation = "--";
								} 
								// The result is cached on the schedule object, so expanding this
								// row again skips the request.
								schedule.setPassedstationshow(passedStation);
								setPassedStation(passedStation);
							}

							@Override
							public void connectFail(String message) {
								MyApplication.sendObjMessage(message);
							}
						});

            } else {
            	setPassedStation(passedstationshow);
            }
            
            String bustype =  schedule.getBustype();
            String seatype = schedule.getSeattype();

            tv_banci.setText(String.format(
                    getString(R.string.scheduler_detail_banci),
                    schedule.getCode()));
            // A seat type that is empty or "0" is shown as "--".
            if (TextUtils.isEmpty(seatype) || "0".equals(seatype))
				seatype = "--";
            tv_bus_type.setText(String.format(getString(R.string.scheduler_detail_bus_type), bustype,seatype));
            
            String licheng = schedule.getRundistance();
            if (TextUtils.isEmpty(licheng) || "null".equals(licheng))
            	licheng = "--";
            tv_licheng.setText(String.format(getString(R.string.scheduler_detail_licheng), licheng));

            // Maps the iscansell codes "0" to "5" to status texts, and code "4" shows a sale time
            // window instead. Any other code leaves the status line as it was.
            if ("2".equals(schedule.getIscansell())) {
                setBusState(getString(R.string.scheduler_detail_iscansell_bookonline));
            } else if ("1".equals(schedule.getIscansell())) {
                setBusState(getString(R.string.scheduler_detail_iscansell_buyonline));
            } else if ("0".equals(schedule.getIscansell())) {
                setBusState(getString(R.string.scheduler_detail_iscansell_notbooking));
            } else if ("3".equals(schedule.getIscansell())) {
                setBusState(getString(R.string.scheduler_detail_iscansell_soldall));
            } else if ("4".equals(schedule.getIscansell())) {
                
                // After the loop, sellTime_01 refers to the last element of AppConfig.sellTimers.
                for (SellTimer st : AppConfig.sellTimers) {
                	sellTime_01 = new SellTimer();
					sellTime_01 = st;
                }
                
                mysellstarttime = sellTime_01.getSellstarttime();
                mysellendtime = sellTime_01.getSellendtime();
                // If either time is missing, both are replaced by the defaults 5:30 and 17:30.
                if(TextUtils.isEmpty(mysellstarttime) ||TextUtils.isEmpty(mysellendtime)){
                	mysellstarttime = "5:30";
                	mysellendtime = "17:30";
                }
                setBusState("该班次可售时间范围:\n" + mysellstarttime + "--" + mysellendtime);
                
            } else if ("5".equals(schedule.getIscansell())) {
                setBusState(getString(R.string.scheduler_detail_iscansell_onbookonline));
            }
        }
    }

    /**
     * 提交订购
     *
     * @param userId   用户id
     * @param schedule 车次信息
     */
    public void submitBooking(String userId, final WebScheduleVo schedule,
            final VipUser vipUser) {
        // On success, shows the server's reply text, marks the user as having taker info and saves
        // the user when one was passed, then finishes this activity through ActivityStack. On
        // failure, only the message is shown.
        ticketServer.bookSchedule(userId, AppConfig.serverConfig.getUrl(), AppConfig.serverConfig.getIP(), schedule.getId(),
                new TConnectListener() {

                    @Override
                    public void connectSuccess(String resultString) {
                        MyApplication.sendObjMessage(resultString);
                        if (vipUser != null) {
                            vipUser.setHasTakerInfo("1");
                            config.save(vipUser);
                        }
                        ActivityStack.finish(SearchSchedulerActivity.class);
                    }

                    @Override
                    public void connectFail(String message) {
                        MyApplication.sendObjMessage(message);
                    }
                });
    }

    /**
     * 提交购票
     *
     * @param userId       用户id
     * @param schedule     车次信息
     * @param takerId      乘车人id
     * @param serverUrl    连接网络类后面的
     * @param serverConfig 连接网络类前面的
     */
    public void submitPurchase(String userId, final WebScheduleVo schedule,
            String takerId, String serverUrl, String serverConfig) {
        // Creates an order for the given taker id. On success, opens PurchaseActivity in buy mode
        // with just the parsed order id and the schedule. The schedule parameter is not part of
        // the request.
        OrderServer orderServer = new OrderServer();
        orderServer.createOrder(userId, takerId, serverUrl, serverConfig, new TConnectListener() {

                    @Override
                    public void connectSuccess(String resultString) {
                        JsonUtil<CreateOrderVo> ju = new JsonUtil<>(CreateOrderVo.class);
                        CreateOrderVo order = ju.parseObject(resultString);
                        Intent intent = new Intent(SearchSchedulerActivity.this,
                                PurchaseActivity.class);
                        // orderid 必填,为订单号
                        intent.putExtra("orderid", order.getOrderid());
                        intent.putExtra(PurchaseActivity.EXTRA_SOURCE,
                                PurchaseActivity.SOURCE_BUY);
                        intent.putExtra("schedule", schedule);
                        startActivity(intent);
                    }

                    @Override
                    public void connectFail(String message) {
                        MyApplication.sendObjMessage(message);
                    }
                });
    }

    public void loadSeatInfo(String userId, String orderId, final WebScheduleVo schedule) {
        // Unlike submitPurchase, this fetches an existing order and passes the whole CreateOrderVo
        // to PurchaseActivity in order mode.
        ticketServer.loadSeatInfo(userId, orderId, schedule.getId(), new TConnectListener() {

            @Override
            public void connectSuccess(String resultString) {
                JsonUtil<CreateOrderVo> ju = new JsonUtil<CreateOrderVo>(
                        CreateOrderVo.class);
                CreateOrderVo order = ju.parseObject(resultString);
                Intent intent = new Intent(SearchSchedulerActivity.this,
                        PurchaseActivity.class);
                intent.putExtra(PurchaseActivity.EXTRA_SOURCE, PurchaseActivity.SOURCE_ORDER);
                intent.putExtra("order", order);
                intent.putExtra("schedule", schedule);
                startActivity(intent);
            }

            @Override
            public void connectFail(String message) {

                MyApplication.sendObjMessage(message);
            }
        });
    }

    public void setPassedStation(String passStation) {
        // Prefixes the stations with a fixed label.
        tv_station.setText("途经站：" + passStation);
    }

    @Override
    protected void bindViews() {
        // The footer is inflated once and added below the list rows.
        nomoreschdule = View.inflate(getBaseContext(),
                R.layout.item_schedule_empty_footer, null);
        ll_over = (LinearLayout) findViewById(R.id.ll_panel);
        ll_dataday = (LinearLayout) findViewById(R.id.ll_dataday);
        v_cancel = (View)findViewById(R.id.v_cancel);
        
        failmessage = (TextView) findViewById(R.id.failmessage);
        Intent intent = getIntent();
        tvzongjilu = (TextView) findViewById(R.id.tvzongjilu);
        listView = (ListView) findViewById(R.id.listView);
        tv_dataday = (TextView) findViewById(R.id.tv_dataday);
        tv_luner_dataday = (TextView) findViewById(R.id.tv_luner_dataday);
        
        con_startDate = intent.getStringExtra("startDate");
        String con_startStation = intent.getStringExtra("startStation");
        reachStation = intent.getStringExtra("reachStation");
        // The "schedule" extra is required here, because addAll on a null list throws a
        // NullPointerException.
        dataList = intent.getParcelableArrayListExtra("schedule");
        UIList.addAll(dataList);
        // The adapter holds UIList itself, so every change to UIList must be followed by
        // notifyDataSetChanged.
        adapter = new ScheduleListAdapter(this,
                R.layout.item_search_schedule, UIList,
                ViewHolder.class, (SearchSchedulerActivity) this);
        // The footer is added before setAdapter, which ListView required on releases before API
        // 19.
        listView.addFooterView(nomoreschdule);
        listView.setAdapter(adapter);
        // refreshDateHeader runs here, before the date buttons are found. It only touches views
        // that were looked up above.
        refreshDateHeader();
        
        beforeday = (TextView) findViewById(R.id.beforeday);
        afterday = (TextView) findViewById(R.id.afterday);
        btn_sort = (Button) findViewById(R.id.btn_sort);
        btn_filter = (Button) findViewById(R.id.btn_filter);
        btn_sale = (Button) findViewById(R.id.btn_sale);
        
        
        rg_sort = (RadioGroup) findViewById(R.id.rg_sort);
        rb_time_low = (RadioButton) findViewById(R.id.rb_time_asc);
        rb_time_high = (RadioButton) findViewById(R.id.rb_time_desc);
        rb_price_low = (RadioButton) findViewById(R.id.rb_price_asc);
        rb_price_high = (RadioButton) findViewById(R.id.rb_price_desc);
        // Builds the shared detail view before any row can be expanded.
        initTitleFeature();
        btn_sort.setOnTouchListener(scheduleTouchListener);
        btn_filter.setOnTouchListener(scheduleTouchListener);
        
    }

    private View.OnTouchListener scheduleTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Highlights on ACTION_DOWN and unhighlights on any other action, such as move or up.
            // Returning false lets the click still be delivered.
            v.setSelected(event.getAction() == MotionEvent.ACTION_DOWN);
            return false;
        }
    };

    public void setBusState(String string) {
        // Inserts the status text into the resource format string.
        tv_bus_state.setText(String.format(getString(R.string.scheduler_detail_iscansell), string));
    }

    public void initTitleFeature() {
        // Inflated once. The same instance is moved between rows, so it can have only one parent
        // at a time.
        inflate = View.inflate(getBaseContext(), R.layout.item_schedule_detail, null);
        tv_banci = (TextView) inflate.findViewById(R.id.tv_banci);
        tv_bus_type = (TextView) inflate.findViewById(R.id.tv_bus_type);
        tv_bus_state = (TextView) inflate.findViewById(R.id.tv_bus_state);
        tv_licheng = (TextView) inflate.findViewById(R.id.tv_licheng);
        tv_station = (TextView) inflate.findViewById(R.id.tv_station);

    }

    public void loadLayoutFromName() {
        // Keeps the date asked for. The afterday branch restores con_startDate as soon as this
        // call returns, before the asynchronous reply arrives.
        final String searchDate = con_startDate;
        ticketServer.searchSchedules(con_startDate, AppConfig.serverConfig.getCitycode(), AppConfig.serverConfig.getUrl(),
        		AppConfig.serverConfig.getIP(), reachStation, new TConnectListener() {

                    @Override
                    public void connectSuccess(String resultString) {

                        JsonUtil<WebScheduleVo> ju = new JsonUtil<WebScheduleVo>(
                                WebScheduleVo.class);
                        List<WebScheduleVo> dataCollect = ju
                                .parseArray(resultString);
                        // Keeps only iscansell "1" entries, sorted by departure time. Departure
                        // times are parsed with Utils.sdfTimeShort, and a parse failure counts as
                        // equal. A new instance of this activity is then started with them and
                        // this one finishes. If nothing is returned, or nothing is on sale, an
                        // alert is shown and the current list stays.
                        if (dataCollect.size() > 0) {
                            ArrayList<WebScheduleVo> searchScheduleCollect = new ArrayList<WebScheduleVo>();
                            for (int i = 0; i < dataCollect.size(); i++) {
                                if ("1".equals(dataCollect.get(i).getIscansell())) {
                                    searchScheduleCollect.add(dataCollect.get(i));
                                }
                            }
                            if (searchScheduleCollect.size() > 0) {
                                Collections.sort(searchScheduleCollect, new Comparator<WebScheduleVo>() {

                                    @Override
                                    public int compare(WebScheduleVo lhs, WebScheduleVo rhs) {
                                        String lhsStartTime = lhs.getDeparttime();
                                        String rhsStartTime = rhs.getDeparttime();
                                        try {
                                            Date lhsDate = Utils.sdfTimeShort.parse(lhsStartTime);
                                            Date rhsDate = Utils.sdfTimeShort.parse(rhsStartTime);
                                            return lhsDate.compareTo(rhsDate);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return 0;
                                    }
                                });
                                Intent myIntent = new Intent();
                                myIntent.setClass(SearchSchedulerActivity.this,
                                        SearchSchedulerActivity.class);
                                myIntent.putParcelableArrayListExtra("schedule", searchScheduleCollect);
                                // Station extras are fixed. bindViews stores only reachStation,
                                // and that value drives the next search.
                                myIntent.putExtra("startStation", "临川");
                                myIntent.putExtra("reachStation", "南昌");
                                myIntent.putExtra("startDate", searchDate);
                                startActivity(myIntent);
                                finish();
                            } else {
                                AlertDialogUtil.showAlertDialog(SearchSchedulerActivity.this,"温馨提示：", "亲，南昌到" + reachStation + "已经看不到车啦，时间是：" +searchDate, null, null);
                                return;
                            }
                        } else {
                            AlertDialogUtil.showAlertDialog(SearchSchedulerActivity.this,"温馨提示：", "亲，南昌到" + reachStation + "已经看不到车啦，时间是：" +searchDate, null, null);
                            return;
                        }
                    }

                    @Override
                    public void connectFail(String message) {
                        // Shows the same fixed timeout text whatever message arrives.
                        MyApplication.sendObjMessage("查询失败，连接服务器超时");
                    }
                });
    }

    public void showArrowUp() {
        // Requires mViewHolder to be non-null.
        mViewHolder.tv_schdule_arrow
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                        R.drawable.icon_schedule_detail_close);
    }

    public void hideArrowDown() {
        mViewHolder.tv_schdule_arrow
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                        R.drawable.icon_schedule_detail_open);
    }
    
    @Override
 	protected void onDestroy() {
 		super.onDestroy();
 		// Removes this activity from ActivityStack, which submitBooking relies on to finish it.
 		ActivityStack.remove(this);
 	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the panel if it is open, and otherwise finishes the activity. Either way the
		// key is consumed. The do/while(false) body runs exactly once.
		boolean res = true;
		do {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if(ll_over.getVisibility() == View.GONE)
					finish();
				else
					hideFilterPanel();
			} else
				res = super.onKeyDown(keyCode, event);
		} while (false);

		return res;
	}
	
    @Override
	protected void onNewIntent(Intent intent) {
		// Receives the date picked in the calendar. The lunarday extra is later overwritten,
		// because refreshDateHeader recomputes con_lunarday from con_startDate.
		String dataday = intent.getStringExtra("dataday");
		String lunarday = intent.getStringExtra("lunarday");
		if(!TextUtils.isEmpty(dataday))
			con_startDate = dataday;
		if(!TextUtils.isEmpty(lunarday))
			con_lunarday = lunarday;
		
		// Only the first delivery after the calendar was opened runs a search, and the date header
		// is redrawn at the same point.
		if(controlcount==1) {
			loadLayoutFromName();
			refreshDateHeader();
			controlcount=2;
		}
	}

    @SuppressWarnings("deprecation")
    @Override
    public void setListenerAction(View v) {
    	// Every click collapses the open detail first. Cases that break end by setting mViewHolder
    	// to null. The row-expand paths return early so the newly expanded holder is kept.
    	clearDetailView();
        switch (v.getId()) {
            case R.id.btn_sort:
            	// Sorting needs visible rows, while filtering checks dataList. The filter panel
            	// therefore still opens when the current filter hides every row.
            	if(UIList != null && UIList.size() > 0) {
            		btn_filter.setSelected(false);
            		btn_sort.setSelected(true);
            		toggleFilterPanel(false);
            	} else {
            		MyApplication.sendObjMessage("没有可排序的数据");
            	}
                break;
            case R.id.btn_filter:
            	if(dataList != null && dataList.size() > 0) {
            		btn_filter.setSelected(true);
            		btn_sort.setSelected(false);
            		toggleFilterPanel(true);
            	} else {
            		MyApplication.sendObjMessage("没有可筛选的数据");
            	}
                break;
            case R.id.btn_sale:
            	if(dataList != null && dataList.size() > 0) {
            		// Flips the on-sale flag, reapplies the filter and refreshes the count shown
            		// in the header.
            		boolean onSale = !filter.isOnSale();
            		filter.setOnSale(onSale);
            		btn_sale.setSelected(onSale);
            		// 执行筛选
            		applyFilter();
            		refreshDateHeader();
            	} else {
            		MyApplication.sendObjMessage("没有可筛选的数据");
            	}
                break;
            case R.id.ll_dataday:
            	// Re-arms the onNewIntent gate so the date returned by the calendar is processed.
            	controlcount=1;
            	Intent intent = new Intent(this, CanlendarActivity.class);
            	intent.putExtra("cantitle", "请选择日期");
            	intent.putExtra("canfoot", "取消选择");
            	intent.putExtra("mycanlendar", "SearchSchedulerActivity");
            	startActivity(intent);
            	overridePendingTransition(R.anim.activity_in_bottom, R.anim.activity_out_top);
            	// 打开日历后同时收起面板
            	hideFilterPanel();
                break;
            case R.id.afterday:
            	// Allows the next day only if it is earlier than now plus maxSaleDays − 1 days.
            	// For example, with a limit of 10 and a current time of 10:00 today, the limit is
            	// 10:00 nine days ahead. The ninth day at midnight is still earlier and passes,
            	// while the tenth day is refused.
            	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            	SimpleDateFormat sdfmysell = new SimpleDateFormat("yyyy-MM-dd");
				Date selldate = Calendar.getInstance().getTime();
				int sellMaxDate = AppConfig.maxSaleDays;
				try {
					date = sdfmysell.parse(con_startDate);
					date = addDays(date, +1);
					selldate = addDays(selldate, sellMaxDate - 1);
					if (date.getTime() >= selldate.getTime()) {
						MyApplication.sendObjMessage("查询日期不可大于最大可售日期:" + sdfmysell.format(selldate));
						return;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// con_startDate holds the next day only during the search call and is then
				// restored. The header keeps the current date until the restarted activity shows
				// the new one.
				String shownDate = con_startDate;
				con_startDate = sdf.format(date);
            	loadLayoutFromName();
            	con_startDate = shownDate;
            	refreshDateHeader();
            	break;
            case R.id.beforeday:
            	// The shown date is parsed at midnight and compared with the current moment.
            	// Today, and any earlier date, is refused. Only a future date can step back one
            	// day, and unlike afterday, the new date is kept in con_startDate.
            	SimpleDateFormat mysdf = new SimpleDateFormat("yyyy-MM-dd");
            	Date nowdate = new Date();
				try {
					date = mysdf.parse(con_startDate);
					boolean nowdatebool = date.before(nowdate);
					String mynowdate = mysdf.format(nowdate);
					if (nowdatebool) {
						MyApplication.sendObjMessage("查询日期不可小于最小可售日期:" + mynowdate);
						return;
					} else {
						date = addDays(date, -1);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				con_startDate = mysdf.format(date);
				loadLayoutFromName();
				refreshDateHeader();
            	
                break;
            // 刷新
            case R.id.failmessage:
                loadLayoutFromName();
                break;
            case R.id.v_cancel:
            	hideFilterPanel();
            	break;
            // 点击车次条目，展开或收起车次详情
            case R.id.ll_item_search_scheduler:
                // The row position is read from the Integer tag of the rl_item child.
                int positionDetail = (Integer) v.findViewById(R.id.rl_item).getTag();
                expandItem(v, positionDetail);
                return;
            case R.id.rl_item:
                // A logged-in user is loaded from the config store. Without a login, userid is
                // empty and vipUser keeps whatever value it already held.
                config = MyApplication.getDbHelper();
                if (AppConfig.isVipLogin) {
                    vipUser = config.get(VipUser.class);
                    userid = vipUser.getUserid();
                } else {
                    userid = "";
                }

                int position = (Integer) v.getTag();
                View parent = (View) v.getParent();
                WebScheduleVo sc = UIList.get(position);
                // 可售 可购票
                if ("1".equals(sc.getIscansell()) && sc.getResidualnumber() > 0) {
                    if (AppConfig.isVipLogin) {
                        submitPurchase(userid, sc, sc.getId(), AppConfig.serverConfig.getUrl(), AppConfig.serverConfig.getIP());
                    } else {
                        submitBooking(userid, sc, vipUser);
                    }
                } else {
                    expandItem(parent, position);
                    return;
                }
                break;
        }
        mViewHolder = null;
    }

    // Row views for ScheduleListAdapter, which receives this class. expandItem reads the holder
    // from the row's tag. tv_schdule_arrow shows the open or close icon, and ll_schedule_detail
    // hosts the shared detail view.
    public static class ViewHolder {

        @com.ta.a.b
        public RelativeLayout rl_item;
        
        public TextView tvresidualseatnum;
        
        public TextView txtStartTime;
        public TextView txtDiscountPrice;
        public TextView txtPrice;
        public TextView txtStartStation;
        public TextView txtReachStation;
        public TextView tv_schdule_arrow;
        public LinearLayout ll_schedule_detail;
        @com.ta.a.b
        public TextView btnBuy;
    }
}

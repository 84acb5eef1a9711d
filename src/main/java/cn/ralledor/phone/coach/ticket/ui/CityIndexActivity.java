/*
 * Lets the user pick a start city (cityidex 1) or a destination station (cityidex 2) for the coach
 * ticket search. init reads the intent extras, wires the input box and letter index, adds a
 * floating letter overlay to the window, and fills the history rows from stored BusLine data; in
 * mode 1 it also loads hot cities from the server. Typing two or more characters posts message
 * 1000 to the shared handler, which calls sendSearchRequest, and the results come back to that
 * same handler, which swaps the panels and rebuilds the MapListAdapter. A choice is written into
 * the static CoachState objects. The activity then either starts PhoneScheduleSearchActivity or
 * finishes with result code 20, 21 or 22, depending on "startfrom" and on where the tap came from.
 */
package cn.ralledor.phone.coach.ticket.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.adapter.MapListAdapter;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.ticket.bean.BusLine;
import cn.ralledor.phone.coach.ticket.bean.CityMessage;
import cn.ralledor.phone.coach.ticket.bean.StationMessage;
import cn.ralledor.phone.coach.ticket.query.CityStationQuery;
import cn.ralledor.phone.coach.ticket.view.MyLetterListView;
import cn.ralledor.phone.net.EntityDao;

import com.ta.a.b;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市列表检索界面
 */
public class CityIndexActivity extends BaseActivity implements TextWatcher {

    @b private TextView tv_no_city_data;       //城市查询结果区显示无满足查询结果
    @b private TextView tv_qp;                 //弃用，城市查询结果区

    @b
    private ImageView btn_cancle_edt;     //城市查询输入框中的取消按钮

    @b
    private EditText et_station;            //输入框

    @b
    private ListView city_hot_list;         //热门城市列表

    @b
    private RelativeLayout search_cityinfo; //城市查询结果区域
    /**
     * Background panel that is shown for the one-character hint and the no-result state, and
     * hidden when results are listed; bgFlag records that it may need resetting.
     */
    private LinearLayout search_cityinfo_bg;//查询结果包裹

    @b
    private ListView list_search_cityinfo;  //城市查询结果列表

    @b
    private LinearLayout ll_history_delete; //历史纪录的删除按钮

    private LinearLayout ll_history_record; //历史纪录区域

    @b
    private RelativeLayout ll_hot_cityinfo; //初始状态下显示的区域，包含热门城市、历史纪录

    private ProgressBar pb;        //查询进度条

    private CityStationQuery cityIndexServer; //城市站点查询网络服务

    private Handler simplehandler;          //用于移除浮层隐藏任务

    private List<CityMessage> cityMessages;  //查询到的城市

    private List<StationMessage> stationMessages;//查询的站点

    /**
     * Mode of the screen: 1 picks a start city, 2 picks a destination station, and 1 is used when
     * the extra is missing. Being static, it is shared by every instance and overwritten by each
     * readIntentExtras call.
     */
    private static int cityidex;

    private MapListAdapter adapter;          //查询结果适配器

    /**
     * "coach" makes hot-city and search-result taps open PhoneScheduleSearchActivity and close
     * this screen; "homepagehome" makes them finish with a result code; any other value, null
     * included, leaves the screen open after such a tap.
     */
    private static String startfrom;

    @b
    private TextView tv_history_title;      //历史纪录头部

    @b private TextView tv_myonetitle; //只输入一个字时显示的提示

    /**
     * Search keyword sent by sendSearchRequest; afterTextChanged replaces it only when the trimmed
     * input has more than one character.
     */
    private String conent = "-+";            //查询内容

    /**
     * View ids that setupAdapter hands to MapListAdapter; both modes use the same three ids.
     */
    private int[] to;

    private WindowManager windowManager;
    @b
    private TextView overlay;
    private HideOverlayTask overlayThread;// 隐藏首字母TextView的延迟任务

    private TextView tv_hotcity_tilte;// 热门城市的title

    private MyLetterListView ll_hot_city_ListView;// 首字母索引

    /**
     * Set when the hint or result panel has replaced the hot-city area; on empty input
     * afterTextChanged restores that area once and clears the flag.
     */
    private boolean bgFlag = false;

    /**
     * True from sendSearchRequest until onResult or onStringResult, so afterTextChanged knows to
     * cancel the running query first.
     */
    boolean isRequesting;

    @Override
    public void init() {

        // readIntentExtras must run before setupModeViews, which branches on cityidex.
        // cityIndexServer must exist before setupModeViews, because loadHotCities uses it.
        readIntentExtras();
        // Only registers listeners; the overlay and simplehandler it touches are used when a
        // letter is touched, by which time init has created them below.
        setupSearchInput();
        cityIndexServer = new CityStationQuery();
        overlayThread = new HideOverlayTask();
        addOverlayView();
        simplehandler = new Handler();
        setupModeViews();

    }

    /** 往窗口添加首字母TextView */
    private void addOverlayView() {

        // Inflated without a parent, so the WindowManager params below are its only layout params;
        // it starts invisible until a letter is touched.
        overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        // Not focusable and not touchable, so key input and touches still reach the activity
        // beneath; the translucent format lets the overlay's background blend over the list.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION,
                LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Added straight to the window manager rather than to the layout, which is why onDestroy
        // must remove it by hand to avoid leaking the window.
        windowManager.addView(overlay, lp);
    }

    /** 读取启动参数：城市或站点选择，以及来源页面 */
    public void readIntentExtras() {

        Intent intent = this.getIntent();
        // 1 when the caller passes no "cityidex".
        cityidex = intent.getIntExtra("cityidex", 1);
        startfrom = intent.getStringExtra("startfrom");
    }

    /** 判断是来自城市选择还是站点选择界面 */
    public void setupModeViews() {

        // Both modes read the three newest BusLine rows (distinct, ordered by id descending, limit
        // "3") as history before calling initTable. Only mode 1 loads hot cities.
        List<BusLine> busLines = null;
        EntityDao<BusLine> dao = new EntityDao<BusLine>(BusLine.class);
        switch (cityidex) {//起点城市
            case 1:
                setTitleBarIcons(getString(R.string.title_start_city), R.drawable.back, 0);
                search_cityinfo.setVisibility(View.GONE);
                busLines = dao.query(true, null, null, null, "id DESC", "3");
                dao.initTable();
                tv_no_city_data.setVisibility(View.GONE);
                loadHotCities();
                break;
                //到达站点
            case 2:
                setTitleBarIcons(getString(R.string.title_destation_city), R.drawable.back, 0);
                tv_history_title.setText("历史记录");
                search_cityinfo.setVisibility(View.GONE);
                busLines = dao.query(true, null, null, null, "id DESC", "3");
                dao.initTable();
                tv_no_city_data.setVisibility(View.GONE);
                break;
        }
        // With no stored rows the delete button is hidden; the empty history container stays as it
        // is.
        if (busLines.size() <= 0) {//历史纪录无
            ll_history_delete.setVisibility(View.GONE);
        }
        if (cityidex == 1) {//来自起点城市
            // Mode 1 lists every row as "start—station". tag_second holds the BusLine that the
            // searchcityitems case of setListenerAction reads back.
            for (BusLine busLine : busLines) {
                View view = LayoutInflater.from(this).inflate(R.layout.searchcity_hot_item, null);
                TextView textview = (TextView) view.findViewById(R.id.searchcityitems);
                textview.setText(busLine.getStartname() + "—" + busLine.getStation());
                textview.setTag(R.id.tag_second, busLine);
                textview.setOnClickListener(this);
                ll_history_record.addView(view);//添加历史记录
            }
        } else {//来自选择站点

            // Mode 2 lists stations only, deduplicated by normalized name. That name becomes the
            // row's plain tag, so findViewWithTag finds an earlier row with the same station; for
            // example, two rows for one station produce a single entry.
            for (BusLine busLine : busLines) {
                String sample = StringUtils.normalize(busLine.getStation());
                if (ll_history_record.findViewWithTag(sample) == null) {//不存在该同名站点在历史记录中
                    View view = LayoutInflater.from(this).inflate(R.layout.searchcity_hot_item, null);
                    TextView textview = (TextView) view.findViewById(R.id.searchcityitems);
                    textview.setText(busLine.getStation());
                    textview.setTag(sample);
                    textview.setTag(R.id.tag_second, busLine);
                    textview.setOnClickListener(this);
                    ll_history_record.addView(view);//添加历史记录
                }

            }
        }
    }

    private void setupSearchInput() {

        // 监听输入框的改变
        et_station.addTextChangedListener(this);
        // 触摸的首字母显示在浮层上，1.5秒后隐藏
        ll_hot_city_ListView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                overlay.setText(s);
                overlay.setVisibility(View.VISIBLE);
                simplehandler.removeCallbacks(overlayThread);
                simplehandler.postDelayed(overlayThread, 1500);
            }
        });
        // Hidden until the search handler's onStatusMessage shows it.
        pb.setVisibility(View.INVISIBLE);

    }

    /** 从服务器加载热门城市数据 */
    private void loadHotCities() {

        tv_hotcity_tilte.setVisibility(View.VISIBLE);

        // A null result leaves the hot list empty. The other callbacks are empty, so this request
        // shows no progress and no error.
        cityIndexServer.loadHotCities("1", "100", new TypedHandler<List<CityMessage>>() {
            @Override
            @SuppressLint("DefaultLocale")
            protected void onResult(List<CityMessage> value) {
                if (value != null) {
                    CityListAdapter hotAdapter = new CityListAdapter(value);
                    city_hot_list.setAdapter(hotAdapter);
                    city_hot_list.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

                            // 点击事件
                            CoachState.cityMessage = (CityMessage) city_hot_list.getAdapter().getItem(position);
                            Intent intent = new Intent(CityIndexActivity.this, PhoneScheduleSearchActivity.class);
                            intent.putExtra("stationplace", "start");
                            if ("coach".equals(startfrom)) {

                                startActivity(intent);
                                finish();
                            } else if ("homepagehome".equals(startfrom)) {

                                // 20 marks a chosen start city for the caller of this activity.
                                finishWithResult(20);
                            }
                        }
                    });
                }
            }

            @Override
            protected void onOtherMessage(Message msg) {

            }

            @Override
            protected void onStringResult(String result) {

            }

            @Override
            protected void onDataMessage(String STATUS_END) {

            }

            @Override
            protected void onStatusMessage(String STATUS_START) {

            }
        });
    }

    // 点击事件，选择城市
    public void bindSearchItemClick() {

        // Called on every text change; each call replaces the previous listener with an identical
        // one.
        list_search_cityinfo.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectSearchItem(position);
            }
        });
    }

    /** 获得站点item所对应的数据 */
    private void selectSearchItem(int position) {

        Intent intent = new Intent(CityIndexActivity.this, PhoneScheduleSearchActivity.class);
        Map<String, Object> item = (Map<String, Object>) adapter.getItem(position);
        switch (cityidex) {
            case 1:
                intent.putExtra("stationplace", "start");
                // Copies the fields one by one into the shared object that sendSearchRequest later
                // reads the citycode from when the destination is searched.
                CoachState.cityMessage.setCitycode((String) item.get("citycode"));
                CoachState.cityMessage.setIP((String) item.get("IP"));
                CoachState.cityMessage.setQp((String) item.get("qp"));
                CoachState.cityMessage.setJp((String) item.get("jp"));
                CoachState.cityMessage.setSf((String) item.get("sf"));
                CoachState.cityMessage.setStartname((String) item.get("startname"));
                CoachState.cityMessage.setUrl((String) item.get("url"));
                if ("coach".equals(startfrom)) {
                    startActivity(intent);
                    finish();
                } else if ("homepagehome".equals(startfrom)) {

                    finishWithResult(20);
                }
                break;
            case 2:
                intent.putExtra("stationplace", "reach");
                CoachState.stationMessage.setCityname((String) item.get("cityname"));
                CoachState.stationMessage.setName((String) item.get("name"));
                if ("coach".equals(startfrom)) {
                    startActivity(intent);
                    finish();
                } else if ("homepagehome".equals(startfrom)) {
                    finishWithResult(21);
                }

                break;
        }
    }

    /** 初始化适配器 */
    private void setupAdapter() {
        List<Map<String, String>> sort_auto_list = null;
        String[] from = null;// 绑定适配器的数据源
        if (cityidex == 1) {
            to = new int[] {
                    R.id.searchcityitems, R.id.tv_qp, R.id.tv_sf};
        } else if (cityidex == 2) {
            to = new int[] {
                    R.id.searchcityitems, R.id.tv_qp, R.id.tv_sf
            };
        }
        // The list is picked by mode, while onResult stores it by element type, so a result of the
        // other type leaves sort_auto_list null here.
        if (cityidex == 1 && cityMessages != null) {//城市
            sort_auto_list = toMapList(cityMessages);
            from = new String[] {
                    "startname", "qp", "jp", "sf"};
        } else if (cityidex == 2 && stationMessages != null) {//站点
            sort_auto_list = toMapList(stationMessages);
            from = new String[] {
                    "name", "qp", "jp", "sf", "cityname"
            };
        }

        try{
            if (cityidex == 1) {
                adapter = new MapListAdapter(this, sort_auto_list, R.layout.searchcity_item, from, to);
            } else if (cityidex == 2) {
                adapter = new MapListAdapter(this, sort_auto_list, R.layout.searchcity_auto_item, from, to);
            }
            list_search_cityinfo.setAdapter(adapter);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /** 把集合里面的数据通过反射转为Map */
    private List<Map<String, String>> toMapList(List<?> beans) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        int size = beans.size();
        for (int i = 0; i < size; i++) {
            // 显示名.
            Map<String, String> map = new HashMap<String, String>() {
                private static final long serialVersionUID = 1L;

                @Override
                public String toString() {
                    // get returns null only when the bean class has no such field, because null
                    // field values were stored as the text "null"; with neither field present,
                    // toString returns " ".
                    String name = get("startname");
                    if (name == null) {
                        name = get("name");
                        if (name == null) {
                            name = "";
                        }
                        name += " ";
                    } else {
                        name += " ";
                    }
                    return name;
                }
            };

            Object obj = beans.get(i);
            Field[] fields = obj.getClass().getDeclaredFields();
            for (int j = 0; j < fields.length; j++) {
                Field prop = fields[j];
                // Needed so that private bean fields can be read.
                prop.setAccessible(true);
                String value = "";
                try {
                    value = String.valueOf(prop.get(obj));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String propName = prop.getName();
                map.put(propName, value);
            }
            list.add(map);
        }
        return list;
    }

    @Override
    public void setListenerAction(View view) {

        // Taps are routed here by view id.
        switch (view.getId()) {

            // 清空输入框
            case R.id.btn_cancle_edt:
                et_station.setText("");
                break;
            // 删除历史纪录
            case R.id.ll_history_delete:
                // Only the area and its delete button are hidden; the row views stay inside
                // ll_history_record.
                EntityDao<BusLine> busline2 = new EntityDao<BusLine>(BusLine.class);
                busline2.delete("");
                busline2.initTable();
                ll_history_record.setVisibility(View.GONE);
                ll_history_delete.setVisibility(View.GONE);
                break;
            case R.id.searchcityitems:
                Object second = view.getTag(R.id.tag_second);
                // Ignores rows that carry no BusLine.
                if (second == null || !(second instanceof BusLine)) {
                    return;
                }
                BusLine busline = (BusLine) second;
                // A history tap ignores startfrom and always finishes. In mode 1 it fills both the
                // start city and the station and returns 22; in mode 2 it fills only the station
                // and returns 21.
                if (cityidex == 1) {
                    CoachState.cityMessage.setCitycode(busline.getCitycode());
                    CoachState.cityMessage.setIP(busline.getIP());
                    CoachState.cityMessage.setStartname(busline.getStartname());
                    CoachState.cityMessage.setUrl(busline.getUrl());
                    CoachState.stationMessage.setName(busline.getStation());
                    CoachState.stationMessage.setCityname(busline.getCityname());
                    finishWithResult(22);
                } else {
                    CoachState.stationMessage.setName(busline.getStation());
                    CoachState.stationMessage.setCityname(busline.getCityname());
                    finishWithResult(21);
                }
                break;
        }
    }

    /** 从搜索结果进行查询，并刷新适配器内容及显示相关控件 */
    public void sendSearchRequest() {

        isRequesting = true;
        if (cityidex == 1) {
            cityIndexServer.searchCities(conent,
                    "1", "100", (TypedHandler<List<CityMessage>>) handler);
        } else {
            CityMessage messages = CoachState.cityMessage;
            String reachcitycode = messages.getCitycode();
            cityIndexServer.searchReachStations(conent, reachcitycode, "1", "100",
                    (TypedHandler<List<StationMessage>>) handler);
        }
    }

    // 判断是否退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (search_cityinfo.getVisibility() == View.GONE) {
                finish();
            } else {
                search_cityinfo.setVisibility(View.GONE);
                search_cityinfo_bg.setVisibility(View.GONE);
                ll_hot_cityinfo.setVisibility(View.VISIBLE);
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // 处理搜索结果的handler
    private Handler handler = new TypedHandler<List<?>>() {

        @Override
        protected void onResult(List<?> value) {

            isRequesting = false;
            // Null or empty results show the "no data" state and keep the previous result list as
            // it was.
            if (value == null || value.size() <= 0) {
                search_cityinfo_bg.setVisibility(View.VISIBLE);
                search_cityinfo.setVisibility(View.GONE);
                tv_no_city_data.setVisibility(View.VISIBLE);
                btn_cancle_edt.setVisibility(View.VISIBLE);
                return;
            }
            bgFlag = true;

            pb.setVisibility(View.GONE);

            search_cityinfo_bg.setVisibility(View.GONE);
            ll_hot_cityinfo.setVisibility(View.GONE);
            search_cityinfo.setVisibility(View.VISIBLE);
            btn_cancle_edt.setVisibility(View.VISIBLE);
            // The element type decides which list is stored: anything that is not a CityMessage is
            // treated as a station list.
            if (value.get(0) instanceof CityMessage) {
                cityMessages = (List<CityMessage>) value;
            } else {
                stationMessages = (List<StationMessage>) value;
            }
            et_station.setVisibility(View.VISIBLE);
            setupAdapter();
        }

        @Override
        protected void onOtherMessage(Message msg) {

            // Posted by afterTextChanged; sending it through the handler lets a later keystroke
            // drop it before it runs.
            if (msg.what == 1000) {
                sendSearchRequest();
            }
        }

        @Override
        protected void onStringResult(String result) {
            // A string result ends the request and shows the same "no data" state as an empty
            // list.
            isRequesting = false;
            search_cityinfo_bg.setVisibility(View.VISIBLE);
            search_cityinfo.setVisibility(View.GONE);
            tv_no_city_data.setVisibility(View.VISIBLE);
            btn_cancle_edt.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onDataMessage(String STATUS_END) {

            pb.setVisibility(View.GONE);
        }

        @Override
        protected void onStatusMessage(String STATUS_START) {

            // Also hides the one-character hint once a real query starts.
            pb.setVisibility(View.VISIBLE);
            tv_myonetitle.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    /** 摧毁的一切 */
    @Override
    protected void onDestroy() {

        // Removes the window-level overlay added in addOverlayView; pending search messages are
        // dropped below so that no query runs after destruction.
        windowManager.removeView(overlay);
        search_cityinfo.setVisibility(View.GONE);
        search_cityinfo_bg.setVisibility(View.GONE);
        ll_hot_cityinfo.setVisibility(View.VISIBLE);

        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // 隐藏首字母TextView的延迟任务
    private class HideOverlayTask implements Runnable {

        @Override
        public void run() {

            overlay.setVisibility(View.GONE);
        }
    }

    /** 显示输入提示，隐藏其他区域 */
    public void showSearchHint() {

        bgFlag = true;
        search_cityinfo_bg.setVisibility(View.VISIBLE);
        tv_myonetitle.setVisibility(View.VISIBLE);
        btn_cancle_edt.setVisibility(View.VISIBLE);

        tv_no_city_data.setVisibility(View.GONE);
        ll_hot_cityinfo.setVisibility(View.GONE);
        search_cityinfo.setVisibility(View.GONE);
        pb.setVisibility(View.GONE);
    }

    /**
     * Cancels the pending overlay hide before closing. Result codes: 20 for a start city, 21 for a
     * station, 22 for a history row that sets both.
     */
    private void finishWithResult(int resultCode){
        simplehandler.removeCallbacks(overlayThread);
        setResult(resultCode);
        finish();
    }

    /** 站点列表适配器 */
    private class StationListAdapter extends BaseAdapter {

        private List<StationMessage> stations;
        private LayoutInflater inflater;

        @Override
        public int getCount() {

            return stations.size();
        }

        @Override
        public Object getItem(int position) {

            return stations.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * The ViewHolder pattern: a row is inflated only when none is recycled, and its holder is
         * stored as the row's tag for reuse.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.station_data_list_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(stations.get(position).getName());
            return convertView;
        }

        private class ViewHolder {

            TextView name;
        }
    }

    /** 城市列表适配器 */
    private class CityListAdapter extends BaseAdapter {

        private List<CityMessage> cityMessages;
        private LayoutInflater inflater;

        public CityListAdapter(List<CityMessage> cityMessages) {

            this.cityMessages = cityMessages;
            this.inflater = LayoutInflater.from(CityIndexActivity.this.getBaseContext());
        }

        @Override
        public int getCount() {

            return cityMessages.size();
        }

        @Override
        public Object getItem(int position) {

            return cityMessages.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A recycled row reuses its tagged holder; only new rows are inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.station_data_list_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(cityMessages.get(position).getStartname());
            return convertView;
        }

        private class ViewHolder {

            TextView name;
        }
    }

    /**
     * The order matters: first cancel a running query and drop pending messages, then act on the
     * new text. Trimmed empty input restores the hot area if bgFlag is set, one character shows
     * the hint, and two or more post a search. For example, "  a " trims to "a" and only shows the
     * hint, while "ab" stores "ab" in conent and posts 1000.
     */
    @Override
    public void afterTextChanged(Editable s) {

        //如果在查询网络状态，就先取消网络请求
        if(isRequesting){
            cityIndexServer.cancelTask(true);
        }
        //移除handler中所有待处理的消息
        handler.removeCallbacksAndMessages(null);
        //对输入框进行简单的验证
        String sample = et_station.getText().toString().trim();
        if (TextUtils.isEmpty(sample)) {//输入框为空
            btn_cancle_edt.setVisibility(View.GONE);
            tv_no_city_data.setVisibility(View.GONE);
            if (bgFlag) {
                search_cityinfo_bg.setVisibility(View.GONE);
                search_cityinfo.setVisibility(View.GONE);
                ll_hot_cityinfo.setVisibility(View.VISIBLE);
                bgFlag = false;
            }
        }
        if (sample.length() == 1) {
            showSearchHint();
        }

        //处理输入内容
        if (sample.length() > 1) {
            this.conent = sample;
            handler.sendEmptyMessage(1000);
        }

        bindSearchItemClick();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}

/*
 * Lets the user pick a start city (cityidex 1) or a destination station (cityidex 2) for a
 * schedule search. The choice is stored in AppConfig.startCity or AppConfig.reachStation, then
 * PhoneScheduleSearchActivity is opened and this activity finishes. The mode comes from the intent
 * in initTitleFeature, which initViews runs before anything that branches on it. Typing into
 * et_station drives onTextChanged. Input longer than one character either filters the list already
 * loaded, or saves the text in conent and posts message 1000 to handler; searchCities sends conent
 * to CityServer with that same handler as the ResultCallback. Recent bus lines from BusLineDao
 * appear as clickable rows, and an overlay TextView added to the window lives until onDestroy.
 */
package cn.ralledor.jxphone.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.bean.BusLine;
import cn.ralledor.jxphone.bean.CityMessage;
import cn.ralledor.jxphone.bean.StationMessage;
import cn.ralledor.jxphone.config.AppConfig;
import cn.ralledor.jxphone.dao.BusLineDao;
import cn.ralledor.jxphone.server.CityServer;
import cn.ralledor.jxphone.ui.adapter.MapListAdapter;
import cn.ralledor.jxphone.ui.handler.ResultCallback;
import cn.ralledor.jxphone.ui.view.MyLetterListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CityIndexActivity extends BaseActivity implements
		TextWatcher {
	@com.ta.a.b
	TextView tv_myonetitle, overlay;
	List<CityMessage> cityMessages;
	List<StationMessage> stationMessages;
	@com.ta.a.b
	ListView city_hot_list;
	MyLetterListView ll_hot_city_ListView;
	@com.ta.a.b
	RelativeLayout search_cityinfo, ll_hot_cityinfo, search_cityinfo_bg;
	OverlayThread overlayThread;
	@com.ta.a.b
	EditText et_station;
	@com.ta.a.b
	TextView btn_cancle_edt, tv_no_city_data;

	/**
	 * Starts as "-+", which ordinary city input does not begin with, so the first multi-character
	 * entry takes the server-search branch. Afterwards it holds the last text sent to the server,
	 * and input that extends that text is filtered locally instead.
	 */
	private String conent = "-+";
	private CityServer cityIndexServer;
	private MapListAdapter adapter;
	ProgressBar pb;
	private int[] to;
	/**
	 * Static, so the mode outlives this instance; it is reassigned from the intent each time
	 * initTitleFeature runs.
	 */
	private static int cityidex;
	@com.ta.a.b
	private ListView list_search_cityinfo;
	private LinearLayout ll_history_record;
	private LinearLayout ll_hot_city;
	String[] sections;
	/**
	 * The same object serves as the message Handler in onTextChanged and as the ResultCallback in
	 * searchCities.
	 */
	private Handler handler = new CityMessageHandler(this);
	Handler simplehandler;
	@com.ta.a.b
	private TextView tv_qp;
	@com.ta.a.b
	private TextView tv_history_title;
	private boolean myflag = true;

	/**
	 * Turns each element into a String map by reflection, with one entry per field declared on the
	 * element's runtime class. The key is the field name and the value is String.valueOf of the
	 * field, so a null field becomes "null" and a field that cannot be read stays "". Because the
	 * keys are field names, the keys that openScheduleSearch reads and the formkeys given to the
	 * adapter ("startname", "qp", "jp", ...) must match those names exactly.
	 */
	private List<Map<String, String>> toMapList(List<?> list) {
		List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			HashMap<String, String> map = new FieldMap();
			Object obj = list.get(i);
			Class<?> cls = obj.getClass();
			Field[] fds = cls.getDeclaredFields();
			for (int j = 0; j < fds.length; j++) {
				fds[j].setAccessible(true);
				String value = "";
				try {
					value = String.valueOf(fds[j].get(obj));
				} catch (Exception e) {
					e.printStackTrace();
				}
				map.put(fds[j].getName(), value);
			}
			mapList.add(map);
		}
		return mapList;
	}

	/**
	 * Reads row pos from the current adapter as a map built by toMapList. In start mode seven
	 * values are copied into AppConfig.startCity; in destination mode four are copied into
	 * AppConfig.reachStation. The extra "stationplace" tells the next screen which one changed.
	 */
	private void openScheduleSearch(int pos) {
		Intent intent = new Intent(CityIndexActivity.this,
				PhoneScheduleSearchActivity.class);
		Map<String, String> m = (Map<String, String>) adapter.getItem(pos);
		if (cityidex == 1) { // 起点站
			intent.putExtra("stationplace", "start");
			AppConfig.startCity.setCitycode(m.get("citycode"));
			AppConfig.startCity.setIP(m.get("IP"));
			AppConfig.startCity.setQp(m.get("qp"));
			AppConfig.startCity.setJp(m.get("jp"));
			AppConfig.startCity.setSf(m.get("sf"));
			AppConfig.startCity.setStartname(m.get("startname"));
			AppConfig.startCity.setUrl(m.get("url"));
		} else if (cityidex == 2) {
			intent.putExtra("stationplace", "reach");
			AppConfig.reachStation.setCityname((String) m.get("cityname"));
			AppConfig.reachStation.setJp((String) m.get("jp"));
			AppConfig.reachStation.setQp((String) m.get("qp"));
			AppConfig.reachStation.setStationcode((String) m.get("stationcode"));
		}
		// Finishing after the start means Back from the schedule screen does not return to this
		// picker.
		startActivity(intent);
		finish();

	}

	/**
	 * The TextView is added straight to the window, not to the layout, and starts invisible.
	 * FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE let touches and keys pass through to the activity.
	 * onDestroy must remove it, or it stays attached after the activity is gone.
	 */
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	private WindowManager windowManager;

	/**
	 * Requires et_station, ll_hot_city_ListView and pb to be bound already, because it
	 * dereferences all three.
	 */
	private void bindEvents() {
		// 根据内容输入，通过下拉选择列表显示查询结果。
		et_station.addTextChangedListener(this);
		ll_hot_city_ListView.setOnLetterChangedListener(new LetterChangeListener(this));
		pb.setVisibility(View.INVISIBLE);
	}

	/**
	 * Called only in start mode, from loadLayoutFromName; the result goes to CityLoadCallback.
	 */
	private void loadHotCities() { // 获取热门城市
		cityIndexServer.getHotCities("1", "30",
				new CityLoadCallback(this));
	}

	// 更新城市列表
	final void refreshSearchList() {
		// Both modes use the same three target ids. formkeys are paired with them in order:
		// startname or cityname goes to R.id.startname, qp to R.id.qp and jp to R.id.jp.
		if (cityidex == 1) { // 始发地
			to = new int[] { R.id.startname, R.id.qp, R.id.jp };
		} else if (cityidex == 2) { // 目的地
			to = new int[] { R.id.startname, R.id.qp, R.id.jp };
		}
		List<Map<String, String>> startplace = null;
		String[] formkeys = null;
		// When the list for the current mode is still null, startplace and formkeys stay null and
		// are passed to the adapter as they are.
		if (cityidex == 1 && cityMessages != null) {
			startplace = toMapList(cityMessages);
			formkeys = new String[] { "startname", "qp", "jp", "sf" };
		} else if (cityidex == 2 && stationMessages != null) {
			startplace = toMapList(stationMessages);
			formkeys = new String[] { "cityname", "qp", "jp", "sf" };
		}
		// Any exception from building or setting the adapter is only printed, and
		// list_search_cityinfo keeps whatever adapter it had.
		try {
			if (cityidex == 1) {
				adapter = new MapListAdapter(CityIndexActivity.this,
						 startplace, R.layout.busline_listitem_map,
						formkeys, to);
			} else if (cityidex == 2) {
				adapter = new MapListAdapter(CityIndexActivity.this,
						startplace, R.layout.busline_listitem_map_known, formkeys,
						to);
			}
			list_search_cityinfo.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters: cityidex must be read before loadLayoutFromName branches on it, and
	 * cityIndexServer must exist before loadLayoutFromName calls loadHotCities.
	 */
	@Override
	public void initViews() {
		initTitleFeature();
		bindEvents();
		cityIndexServer = new CityServer();
		overlayThread = new OverlayThread(this);
		initOverlay();
		simplehandler = new Handler();
		loadLayoutFromName();
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	/**
	 * Set once the search panel or the filtered list replaces the hot-city area. The cancel button
	 * restores the hot-city area only while it is true.
	 */
	boolean bgFlag = false;

	/**
	 * Works on the trimmed text. Empty text hides the search panel, spinner and cancel button; one
	 * character shows the empty search panel; longer text searches. Example: after a server search
	 * for "nan" returns 20 cities, typing "nanc" starts with conent and is filtered locally.
	 * Typing "bei" does not start with it, so conent becomes "bei" and message 1000 is posted. An
	 * empty list also forces a new search, as does a start-city list of exactly 100, the same
	 * figure searchStartCities sends, or a station list of exactly 15.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		list_search_cityinfo.getCount();
		String content = et_station.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			search_cityinfo_bg.setVisibility(View.GONE);
			tv_no_city_data.setVisibility(View.GONE);
			pb.setVisibility(View.GONE);
			btn_cancle_edt.setVisibility(View.GONE);
		}
		if (content.length() == 1) {
			showSearchPanel();
		}
		if (content.length() > 1) {
			if (cityidex == 1) { // 始发地城市
				if (content.startsWith(conent) && cityMessages != null
						&& cityMessages.size() != 0
						&& cityMessages.size() != 100) { // 不用查询，用显示取filter
					bgFlag = true;
					ll_hot_cityinfo.setVisibility(View.GONE);
					search_cityinfo_bg.setVisibility(View.GONE);
					search_cityinfo.setVisibility(View.VISIBLE);
					refreshSearchList();
					// Filters on the untrimmed text, so leading or trailing spaces reach the
					// filter.
					adapter.getFilter().filter(et_station.getText().toString()); // 系统方法
					// 在已存在list，根据输入内容过滤重现
					btn_cancle_edt.setVisibility(View.VISIBLE);
				} else {
					conent = content;

					handler.sendEmptyMessage(1000);
				}
			} else { // 目的地城市
				if (content.startsWith(conent) && stationMessages != null
						&& stationMessages.size() != 0
						&& stationMessages.size() != 15) { // 不用查询，用显示取filter
					bgFlag = true;
					ll_hot_cityinfo.setVisibility(View.GONE);
					search_cityinfo_bg.setVisibility(View.GONE);
					search_cityinfo.setVisibility(View.VISIBLE);
					refreshSearchList();
					adapter.getFilter().filter(et_station.getText().toString());
					btn_cancle_edt.setVisibility(View.VISIBLE);
				} else {
					conent = content;

					handler.sendEmptyMessage(1000);
				}
			}
		}
		// 在搜索列表项中设置事件响应
		bindListItemClick();
	}

	/**
	 * Defaults to 1, start mode, when the intent carries no "cityidex".
	 */
	public void initTitleFeature() {
		cityidex = getIntent().getIntExtra("cityidex", 1);
	}

	/**
	 * Fills ll_history_record with recent BusLine rows, ordered by id descending with "3" as the
	 * query's last argument. Destination mode keeps only rows whose citycode matches
	 * AppConfig.startCity, so a start city must be chosen first. Each row's text carries its
	 * BusLine as the tag, and the R.id.startname case of setListenerAction reads it on click.
	 */
	public void loadLayoutFromName() {
		List<BusLine> sellplace = null;
		String subtitle = null;
		BusLineDao dao = new BusLineDao<>(BusLine.class);
		switch (cityidex) {
		case 1: { // 始发
			subtitle = getString(R.string.city_startplace);
			setTitleWithButtons(subtitle, R.drawable.btn_blue,
					R.drawable.btn_yellow);

			sellplace = dao.query(true, null, null, null, "id DESC",
					"3");
			dao.close();
			loadHotCities();
			break;
		}
		case 2: { // 目的地
			subtitle = getString(R.string.city_destination);
			setTitleWithButtons(subtitle, R.drawable.btn_blue,
					R.drawable.btn_yellow);
			tv_history_title.setText("历史记录");
			search_cityinfo.setVisibility(View.GONE);

			// The citycode is joined into the selection string as it is, with no quotes.
			sellplace = dao.query(true, "citycode="
					+ AppConfig.startCity.getCitycode(), null, null, "id DESC",
					"3");
			dao.close();
			tv_no_city_data.setVisibility(View.GONE);
			ll_hot_city_ListView.setVisibility(View.GONE);
			break;
		}
		}
		// Start-mode rows read "startname—cityname"; destination rows show only the city name.
		for (Iterator iterator = sellplace.iterator(); iterator.hasNext();) {
			final BusLine line = (BusLine) iterator.next();

			View buslineview = LayoutInflater.from(this).inflate(
					R.layout.busline_item, null);
			TextView place = (TextView) buslineview
					.findViewById(R.id.startname);
			if (cityidex == 1) {
				place.setText(line.getStartname() + "—" + line.getCityname());
			} else {
				place.setText(line.getCityname());
			}
			place.setTag(line);
			place.setOnClickListener(this);
			ll_history_record.addView(buslineview);
		}
	}

	/**
	 * Runs after every text change, so each call replaces the previous listener with a new
	 * SearchItemClickListener.
	 */
	public void bindListItemClick() {
		list_search_cityinfo.setOnItemClickListener(new SearchItemClickListener(this));
	}

	/**
	 * Start mode searches cities by conent. Destination mode searches stations by conent, scoped
	 * to the chosen start city's code, url and IP.
	 */
	public void searchCities() {
		if (cityidex == 1) {
			cityIndexServer.searchStartCities(conent, "1", "100",
					(ResultCallback) handler);
		} else {
			CityMessage startCity = AppConfig.startCity;
			cityIndexServer.searchReachStations(conent, startCity.getCitycode(),
					startCity.getUrl(), startCity.getIP(), (ResultCallback) handler);
		}
	}

	/**
	 * Shown for single-character input: only the blank search background, the title and the cancel
	 * button stay visible until a real search runs.
	 */
	public void showSearchPanel() {
		bgFlag = true;
		search_cityinfo_bg.setVisibility(View.VISIBLE);
		tv_myonetitle.setVisibility(View.VISIBLE);
		btn_cancle_edt.setVisibility(View.VISIBLE);
		tv_no_city_data.setVisibility(View.GONE);
		ll_hot_cityinfo.setVisibility(View.GONE);
		search_cityinfo.setVisibility(View.GONE);
		pb.setVisibility(View.GONE);
	}

	@Override
	public void setListenerAction(View v) {
		switch (v.getId()) {
		case R.id.btnsearch_station:// search_station
			btn_cancle_edt.setVisibility(View.GONE);
			searchCities();
			break;
		case R.id.btn_cancle_edt:
			et_station.setText("");
			btn_cancle_edt.setVisibility(View.GONE);
			tv_no_city_data.setVisibility(View.GONE);
			// Restores the hot-city area only if the search panel replaced it.
			if (bgFlag) {
				search_cityinfo_bg.setVisibility(View.GONE);
				search_cityinfo.setVisibility(View.GONE);
				ll_hot_cityinfo.setVisibility(View.VISIBLE);
				bgFlag = false;
			}
			break;
		case R.id.startname:
			Object buslinetag = v.getTag();
			// A history row sets both the start city and the destination from one BusLine and
			// opens the schedule screen with "busline".
			if (buslinetag instanceof BusLine) {
				BusLine tagbusline = (BusLine) buslinetag;
				AppConfig.startCity.setCitycode(tagbusline.getCitycode());
				AppConfig.startCity.setIP(tagbusline.getIP());
				AppConfig.startCity.setStartname(tagbusline.getStartname());
				AppConfig.startCity.setUrl(tagbusline.getUrl());

				AppConfig.reachStation.setCityname(tagbusline.getCityname());
				AppConfig.reachStation.setStationcode(tagbusline.getStationcode());
				Intent toschedulesearch = new Intent(CityIndexActivity.this,
						PhoneScheduleSearchActivity.class);
				toschedulesearch.putExtra("stationplace", "busline");
				startActivity(toschedulesearch);
				overridePendingTransition(R.anim.activityfadein,
						R.anim.activityfadeout);
				finish();
			} else if (buslinetag instanceof CityMessage) {
				// Assigns the tagged object itself, so later changes to AppConfig.startCity also
				// change this tag's object.
				AppConfig.startCity = ((CityMessage) buslinetag);
				Intent toschedulesearch = new Intent(CityIndexActivity.this,
						PhoneScheduleSearchActivity.class);
				toschedulesearch.putExtra("stationplace", "start");
				startActivity(toschedulesearch);
				overridePendingTransition(R.anim.activityfadein,
						R.anim.activityfadeout);
				finish();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Removes the overlay that initOverlay added to the window.
	 */
	@Override
	protected void onDestroy() {
		windowManager.removeView(overlay);
		search_cityinfo.setVisibility(View.GONE);
		search_cityinfo_bg.setVisibility(View.GONE);
		ll_hot_cityinfo.setVisibility(View.VISIBLE);
		super.onDestroy();
	}

	/**
	 * While the search list is visible, Back closes it and shows the hot cities; only a Back with
	 * the list gone finishes. Returning true stops the system from handling Back again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (search_cityinfo.getVisibility() == View.GONE) {
				finish();
			} else {
				search_cityinfo.setVisibility(View.GONE);
				search_cityinfo_bg.setVisibility(View.GONE);
				ll_hot_cityinfo.setVisibility(View.VISIBLE);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Builds the letter index over the outer fields. alphaIndexer maps each sort key to its first
	 * position, and sections holds the key at that position and null elsewhere. This works only if
	 * equal keys are adjacent. Example: keys A, A, B give {A:0, B:2} and sections ["A", null,
	 * "B"]. The " " placeholder lets row 0 always open a section.
	 */
	class CityListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<CityMessage> cityMessages;

		public CityListAdapter(List<CityMessage> list) {
			this.inflater = LayoutInflater.from(CityIndexActivity.this.getBaseContext());
			this.cityMessages = list;
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				String currentStr = list.get(i).getCityNameSort();
				String previewStr = (i - 1) >= 0 ? list.get(i - 1)
						.getCityNameSort() : " ";
				if (!previewStr.equals(currentStr)) {
					String name = list.get(i).getCityNameSort();
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}

		@Override
		public int getCount() {
			return cityMessages.size();
		}

		@Override
		public Object getItem(int arg0) {
			return cityMessages.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		/**
		 * Reuses convertView when it is given, fetching the ViewHolder stored as its tag instead
		 * of calling findViewById again.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.city_listitem, null);
				holder = new ViewHolder();

				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (TextView) convertView.findViewById(R.id.name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(cityMessages.get(position).getStartname());
			cityMessages.get(position).getCityNameSort();
			if ((position - 1) >= 0) {
				cityMessages.get(position - 1).getCityNameSort();
			}
			return convertView;
		}

		class ViewHolder {
			TextView alpha;
			TextView name;
		}

	}
/**
 * Filled by CityListAdapter's constructor, which replaces it with each new adapter.
 */
HashMap<String,Integer> alphaIndexer;

}

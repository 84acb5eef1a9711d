/*
 * Lets the user search stations by name and open one in a StationFragment. Each text change runs a
 * small search (10 results) and the query button a larger one (100), both through StationServer.
 * The "cityarr" entries of each reply refill the shared CityAdapter shown in lv_data. Picking a
 * row pushes a StationFragment onto the back stack and titles the screen with that row's name. The
 * title back button pops fragments before leaving the activity.
 */
package cn.ralledor.jxphone.ui;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralledor.jxphone.MyApplication;
import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.bean.Citys;
import cn.ralledor.jxphone.fragment.BaseFragment;
import cn.ralledor.jxphone.fragment.StationFragment;
import cn.ralledor.jxphone.server.StationServer;
import cn.ralledor.jxphone.ui.adapter.CityAdapter;
import cn.ralledor.jxphone.ui.handler.ResponseHandler;
import cn.ralledor.jxphone.view.LoadingDialog;

import com.ta.a.b;

import org.json.JSONArray;
import org.json.JSONObject;

public class StationActivity extends BaseActivity implements TextWatcher {

	private EditText et_input;
	@b
	private Button btn_query;
	@b
	private TextView tv_city;
	private ListView lv_data;
	LoadingDialog dialog;
	/**
	 * Created in initViews, which must run before search is reached.
	 */
	private StationServer server;
	CityAdapter<Citys> adapter;

	/**
	 * Fragments are added over R.id.framelayout, not replacing it, and recorded on the back stack
	 * so onBackClick can pop them one at a time. The same slide animations play on push and on
	 * pop.
	 */
	private void showFragment(BaseFragment f) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out,
				R.anim.slide_right_in, R.anim.slide_right_out);
		ft.add(R.id.framelayout, f);
		ft.addToBackStack(null);
		ft.commit();
	}

	private void search(String key, final boolean isAuto) {
		// Searches started by typing ask for 10 results; button searches ask for 100.
		int count = isAuto ? 10 : 100;
		// 搜索
		server.queryStations("", key.toString(), count, new ResponseHandler() {
			@Override
			public void success(JSONObject object) {
				JSONArray cityArray = object.optJSONArray("cityarr");
				// A missing "cityarr" leaves the list unchanged. Only a button search reports a
				// data error, so typing does not post a message on each keystroke.
				if (cityArray == null) {
					if (!isAuto) {
						MyApplication.sendObjMessage(getString(R.string.activity_base_dataerror));
					}
					return;
				}

				// The list is cleared only once a usable reply arrives, then refilled. Null
				// entries in the array are skipped.
				adapter.reset();
				for (int j = 0; j < cityArray.length(); j++) {
					JSONObject jobjcity = cityArray.optJSONObject(j);
					if (jobjcity != null) {
						Citys ct = new Citys(jobjcity.optString("code"),
								jobjcity.optString("name"));
						adapter.append(ct);
					}
				}
			}
		});
	}

	@Override
	public void initViews() {
		setTitleWithButtons(getString(R.string.title_station), R.drawable.back, R.drawable.menu);

		et_input.addTextChangedListener(this);
		adapter = new CityAdapter<Citys>(getBaseContext(), R.layout.item_citys,
				R.id.txtProName);
		lv_data.setAdapter(adapter);
		lv_data.setOnItemClickListener(listener);
		// 网络请求
		server = new StationServer();
		dialog = new LoadingDialog(this, server);
	}

	@Override
	public void setListenerAction(View view) {
		switch (view.getId()) {
		case R.id.btn_query:
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			search(et_input.getText().toString(), false);
			break;
		}
	}

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			StationFragment f = new StationFragment();
			// The tapped row's station code is set on the fragment before it is shown.
			f.existList_code = adapter.getItem(position).getCode();
			showFragment(f);
			setTitle(adapter.getItem(position).getName());
		}
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every edit, including deletions down to empty text, starts a new automatic search with
		// the whole current text.
		search(s.toString(), true);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	protected void onBackClick(Button b) {
		// 页面回退以fragment数量为依据
		FragmentManager fm = getSupportFragmentManager();
		// With two fragments on the stack, one pop leaves one. With one, the title returns to the
		// station title before popping back to the search list. With none, the superclass back
		// handling runs. Counts above 2 fall through and do nothing.
		int c = fm.getBackStackEntryCount();
		switch (c) {
		case 2:
			getSupportFragmentManager().popBackStack();
			break;
		case 1:
			setTitle(getString(R.string.title_station));
			getSupportFragmentManager().popBackStack();
			break;
		case 0:
			super.onBackClick(b);
			break;
		}

	}

}

/*
 * Shows one bus station's details from a Citys record that the activity hands over. loadData fills
 * each text view through a formatted string resource and puts a placeholder or a default in place
 * of missing values. onClick shares a fixed text through ShareUtil, opens a map screen for the
 * station, or opens the dialer with the station's phone number. onClick reads citys, so it relies
 * on loadData having run first.
 */
package cn.ralledor.jxphone.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import cn.ralledor.jxphone.MyApplication;
import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.bean.Citys;
import cn.ralledor.jxphone.config.AppConfig;
import cn.ralledor.jxphone.ui.BMapActivity;
import cn.ralledor.jxphone.util.ShareUtil;
import cn.ralledor.jxphone.util.StringUtils;

import java.sql.Date;

/**
 * @类名: 车站详情信息
 */

public class StationDetailsFragment extends BaseFragment {

	private Citys citys;

	@com.ta.a.b
	private Button btn_call, btn_location, btn_qzone, btn_qq, btn_pengyou, btn_weibo, btn_tent;
	private TextView tv_stationhotline, tv_duration, tv_name, tv_busroute, tv_is_open, tv_adress, tv_open_time,
			tv_updateTime;
	/**
	 * Share text loaded from a string resource; every share button sends this same text.
	 */
	private String willContent;

	@Override
	protected void loadData() {
		activity.setTitle("客运站详情");
		willContent = getString(R.string.share_bus_bendi);
		citys = (Citys) activity.getData();
		hideKeyboard();

		/**
		 * 初始化信息，地址名，客运站电话，可预售期，开放时间，营运线路，可否售卖，车站信息更新时间
		 */
		tv_name.setText(citys.getBusshortname());// 名字
		tv_adress.setText(getFormattedString(R.string.busadress, citys.getAddress()));// 客运站地址
		String stationhotline = citys.getStationhotline();// 客运站电话
		stationhotline = StringUtils.isEmpty(stationhotline) ? "暂无客运站电话" : stationhotline;
		tv_stationhotline.setText(getFormattedString(R.string.busStationhotline, stationhotline));
		// The presale period comes from the global AppConfig, not from the station record.
		int busScrollEnd = AppConfig.presaleDays;// 可预售期

		/**
		 * 判断可预售期
		 */
		if (TextUtils.isEmpty(busScrollEnd + "")) {
			tv_duration.setText("暂无预售期信息");
		} else {
			// The int is turned into text for formatting, so 15 becomes "15".
			tv_duration.setText(getFormattedString(R.string.busdruation, busScrollEnd + ""));

		}
		String runbegintime = citys.getRunbegintime();// 运营开始时间
		String runendtime = citys.getRunendtime(); // 运营结束时间
		// Missing opening hours fall back to 09:00 and 17:00.
		runbegintime = StringUtils.isEmpty(runbegintime) ? "09:00" : runbegintime;
		runendtime = StringUtils.isEmpty(runendtime) ? "17:00" : runendtime;
		tv_open_time.setText(getFormattedString(R.string.open_time, runbegintime, runendtime));
		String busroute = citys.getBusroute(); // 营运线路
		busroute = StringUtils.isEmpty(busroute) ? "暂无信息" : busroute;
		tv_busroute.setText(getFormattedString(R.string.busroute, busroute));
		String iscansell = citys.getIscansell(); // 是否可售
		// Only the exact value "1" counts as on sale; null or any other value shows "暂未开通".
		if ("1".equals(iscansell)) {
			tv_is_open.setText(getFormattedString(R.string.is_open, "已开通售票"));
		} else {
			tv_is_open.setText(getFormattedString(R.string.is_open, "暂未开通"));
		}

		/**
		 * 信息更新时间
		 */
		String updateTime = citys.getUpdateTime();
		if (StringUtils.isEmpty(updateTime)) {
			tv_updateTime.setText(getFormattedString(R.string.busUpdateTime, "暂无信息"));
		} else {
			// Date.toLocaleString formats the instant with the device's default locale and time
			// zone.
			Date date = new Date(Long.valueOf(updateTime));
			// updateTime is read as milliseconds. A non-numeric value makes Long.valueOf throw
			// NumberFormatException.
			tv_updateTime.setText(getFormattedString(R.string.busUpdateTime, date.toLocaleString()));
		}

	}

	// 隐藏软键盘
	public void hideKeyboard() {
		getActivity();
		View focus = getActivity().getCurrentFocus();
		if (focus == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_qzone: // 轻轻一点就分享
			ShareUtil.shareToQzone(activity, willContent);
			break;
		case R.id.btn_tent: // 轻轻一点就分享
			ShareUtil.shareToTencentWeibo(activity, willContent);
			break;
		case R.id.btn_pengyou: // 轻轻一点就分享
			ShareUtil.shareToWechatMoments(activity, willContent);
			break;
		case R.id.btn_weibo: // 轻轻一点就分享
			ShareUtil.shareToWeibo(activity, willContent);
			break;
		case R.id.btn_qq: // 轻轻一点就分享
			ShareUtil.shareToQQ(activity, willContent);
			break;
		case R.id.btn_location:
			// 地图
			String busName = citys.getBusname();
			// The name is stored globally even when the map is not opened. BMapActivity opens only
			// when the name is not empty and is not the literal text "null".
			AppConfig.mapBusName = busName;
			if (!TextUtils.isEmpty(busName) && !"null".equals(busName)) {
				activity.openActivity(BMapActivity.class, 0);
			}
			break;
		case R.id.btn_call:
			// 呼叫
			String stationhotline = citys.getStationhotline(); // 获取电话号码
			// The literal text "null" is treated the same as a missing number.
			if (!TextUtils.isEmpty(stationhotline) && !"null".equals(stationhotline)) {
				// When several numbers are joined with "/", only the first is dialed: "123/456"
				// dials 123. ACTION_DIAL opens the dialer without placing the call.
				String subString = stationhotline.split("/")[0];
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + subString));
				startActivity(intent);
			} else {
				MyApplication.showToast("暂无客运站电话");
			}
			break;

		default:
			break;
		}
	}

}

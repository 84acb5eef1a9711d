/*
 * Shows the details of one bus station and acts on its buttons. initData takes the station object
 * that the previous screen left in the activity through getMsg, hides any open keyboard, and fills
 * each text view, putting placeholder text in place of empty fields. onClick then reads that same
 * stored station, so initData must have run before any button is handled: the call button dials
 * the first hotline number, the location button opens the map screen, and the share buttons pass
 * the text from the weibo_content resource to ShareHelper.
 */
package cn.ralledor.phone.coach.ticket.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.tool.ShareHelper;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.view.BaseFragment;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.ticket.bean.Citys;
import cn.ralledor.phone.coach.ticket.ui.BMapActivity;

import com.ta.a.b;

import java.sql.Date;

/**
 * 车站详情界面
 */
public class StationDetailsFragment extends BaseFragment {
    private TextView tv_name;
    private TextView tv_adress;
    private TextView tv_stationhotline;
    private TextView tv_duration;
    private TextView tv_open_time;
    private TextView tv_busroute;
    private TextView tv_is_open;
    private TextView tv_updateTime;
    /**
     * Share text for all five share buttons, loaded in initData.
     */
    private String willContent;
    private Citys citys;

    @b
    private Button btn_location, btn_call,btn_weibo,btn_tent,btn_pengyou, btn_qzone, btn_qq;



    @Override
    public void onClick(View view) {
        // Each button id maps to one action; ids not listed are ignored.
        switch (view.getId()) {
            case R.id.btn_call:
                String stationhotline = citys.getStationhotline();
                // The literal text "null" is treated like null or empty, and a toast then reports
                // that no number exists.
                if (!TextUtils.isEmpty(stationhotline) && !"null".equals(stationhotline)) {
                    // Numbers joined by slashes are cut to the first, so "111/222" dials 111;
                    // ACTION_DIAL only opens the dialer with the number filled in.
                    String[] split = stationhotline.split("/");
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + split[0]));
                    StationDetailsFragment.this.startActivity(intent);
                } else {
                    MyApplication.showToast("暂无客运站电话");
                }
                break;
            case R.id.btn_location:
                String busname = citys.getBusname();
                // Stored in shared CoachState before the check, so it is overwritten even when the
                // name is empty or "null" and the map screen stays closed.
                CoachState.myTicketId = busname;
                if (!TextUtils.isEmpty(busname) && !"null".equals(busname)) {
                    activity.startActivityWithFlags(BMapActivity.class,0);
                }
                break;
            case R.id.btn_weibo:
                ShareHelper.shareToWeibo(activity, willContent);
                break;
            case R.id.btn_tent:
                ShareHelper.shareToTencentWeibo(activity, willContent);
                break;
            case R.id.btn_pengyou:
                ShareHelper.shareToWechatMoments(activity, willContent);
                break;
            case R.id.btn_qzone:
                ShareHelper.shareToQzone(activity, willContent);
                break;
            case R.id.btn_qq:
                ShareHelper.shareToQq(activity, willContent);
                break;
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard(){
        // Hides the soft keyboard for whichever view currently has focus in the hosting activity;
        // with nothing focused there is no keyboard to hide.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(),0);
        }
    }
    @Override
    protected void initData() {
        activity.setTitle("客运站详情");

        willContent = getString(R.string.weibo_content) ;

        // The cast expects a Citys; StationFragment puts the tapped item there just before opening
        // this screen.
        citys = (Citys) activity.getMsg();
        //隐藏键盘
        hideKeyboard();
        tv_name.setText(citys.getBusshortname());
        tv_adress.setText(getFormattedString(R.string.tv_adress_, citys.getAddress()));
        String stationhotline = citys.getStationhotline();
        // Each optional field below has placeholder text, so every view gets set even when the
        // station lacks data.
        String tel = StringUtils.isEmpty(stationhotline) ? "暂无客运站电话" : stationhotline;
        tv_stationhotline.setText(getFormattedString(R.string.tv_stationhotline_, tel));
        String selldaynum = citys.getSelldaynum();
        if (StringUtils.isEmpty(selldaynum)){
        	tv_duration.setText("暂无预售期信息");
        }else{
        	 tv_duration.setText(getFormattedString(R.string.tv_duration_, selldaynum));
        }
       
        // The two times default separately, so a station with only a 06:30 start shows 06:30 to
        // 17:00.
        String runbegintime = citys.getRunbegintime();
        String tv_beginTime=runbegintime;
        String runendtime = citys.getRunendtime();
        String tv_endTime=runendtime;
        if(StringUtils.isEmpty(runbegintime)){
        	tv_beginTime="09:00";
        }
        if(StringUtils.isEmpty(runendtime)){
        	tv_endTime="17:00";
        }
        tv_open_time.setText(getFormattedString(R.string.tv_open_time_, tv_beginTime, tv_endTime));
        String busroute = citys.getBusroute();
        String bu = StringUtils.isEmpty(busroute) ? "暂无信息" : busroute;
        tv_busroute.setText(getFormattedString(R.string.tv_busroute_, bu));
        // Only the exact string "1" counts as open; any other value, null included, shows the
        // not-open text.
        if ("1".equals(citys.getIscansell())) {
            tv_is_open.setText(getFormattedString(R.string.tv_is_open_, "已开通售票"));
        } else {
            tv_is_open.setText(getFormattedString(R.string.tv_is_open_, "暂未开通"));
        }
        // updateTime is epoch milliseconds as a decimal string, or empty when the station has none;
        // Long.valueOf throws on other text. The date is formatted in the device locale.
        String updateTime = citys.getUpdateTime();
        tv_updateTime.setText(getFormattedString(R.string.tv_updateTime_, StringUtils.isEmpty(updateTime)
                ? "暂无信息" : new Date(Long.valueOf(updateTime)).toLocaleString()));


    }

}

/*
 * Shows a help menu with three rows. When a row is tapped, setListenerAction dispatches on the
 * clicked view's id and opens the matching help list screen for coach, city car or special line.
 */
package cn.ralledor.phone.ui;

import android.view.View;
import android.widget.LinearLayout;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.coach.help.ui.HelperCityCarListActivity;
import cn.ralledor.phone.coach.help.ui.HelperCoachListActivity;
import cn.ralledor.phone.coach.help.ui.HelperSpecialLineListActivity;

import com.ta.a.b;

public class HelperListActivity extends BaseActivity {
    @b
    private LinearLayout ll_helper_coach;
    @b
    private LinearLayout ll_citycar_helper;
    @b
    private LinearLayout special_line_helper;
    @Override
    public void init() {
        setTitleBarIcons("", R.drawable.back, 0);
    }

    @Override
    public void setListenerAction(View view) {
        // Each case maps one row id to one help list activity. An id not listed here does nothing,
        // so a new row needs its own case.
        switch (view.getId()){
            case R.id.ll_helper_coach:
                startActivityByClass(HelperCoachListActivity.class);
                break;
            case R.id.ll_citycar_helper:
                startActivityByClass(HelperCityCarListActivity.class);
                break;
            case R.id.special_line_helper:
                startActivityByClass(HelperSpecialLineListActivity.class);
                break;
        }
    }
}

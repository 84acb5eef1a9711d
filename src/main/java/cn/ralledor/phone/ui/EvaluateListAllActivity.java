/*
 * Shows an evaluation menu with three entry rows. Click handling lives in setListenerAction, which
 * switches on the clicked view's id and opens VipNoReviewActivity for the coach row.
 */
package cn.ralledor.phone.ui;

import android.view.View;
import android.widget.LinearLayout;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.coach.order.ui.VipNoReviewActivity;

import com.ta.a.b;

/**
 * 评价列表页面
 */
public class EvaluateListAllActivity extends BaseActivity {
    @b
    private LinearLayout ll_evaluate_specialcar;
    @b
    private LinearLayout ll_evaluate_coach;
    @b
    private LinearLayout ll_order_specialline;

    @Override
    public void init() {
        setTitleBarIcons("", R.drawable.back, 0);
    }

    @Override
    public void setListenerAction(View view) {
        // An id other than the three listed matches no case and nothing happens.
        switch (view.getId()){
            case R.id.ll_order_specialline:
                break;
            case R.id.ll_evaluate_coach:
                startActivityByClass(VipNoReviewActivity.class);
                break;
            case R.id.ll_evaluate_specialcar:
                break;
        }

    }
}

/*
 * Order hub screen. The coach entry opens VipFindOrderActivity when CoachState.isLoaded is set,
 * and the login screen otherwise. The charter and dedicated-line entries open login when logged
 * out and do nothing when logged in. Each resume applies the layout animation chosen by
 * CoachState.pageNo to orderpage_linear, if one is returned.
 */
package cn.ralledor.phone.ui;

import android.view.View;
import android.widget.LinearLayout;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.LayoutAnimations;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.order.ui.VipFindOrderActivity;
import cn.ralledor.phone.user.ui.UserLoginAcitivty;

import com.ta.a.b;

public class HomePageOrderActivity extends BaseActivity {

    @b
    private LinearLayout ll_order_coach, ll_order_specialcar, ll_order_specialline,orderpage_linear;
    
	
    @Override
    public void init() {
        setContentView(R.layout.activity_homepage_order);

    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// A null animation leaves the container as it was; the animation is built a second time
		// for the value actually set.
		if(LayoutAnimations.createLayoutAnimation(CoachState.pageNo)==null){
			return;
		}
        orderpage_linear.setLayoutAnimation(LayoutAnimations.createLayoutAnimation(CoachState.pageNo));
	}

    @Override
    public void setListenerAction(View v) {
        switch (v.getId()) {
            case R.id.ll_order_coach:
                if (!CoachState.isLoaded) {
                    startActivityByClass(UserLoginAcitivty.class);
                } else {                  
                    startActivityByClass(VipFindOrderActivity.class);
                }
                break;
            // Logged in, this entry starts no screen.
            case R.id.ll_order_specialcar: // 包车
                if (!CoachState.isLoaded) {
                    startActivityByClass(UserLoginAcitivty.class);
                }
                break;
            case R.id.ll_order_specialline: // 专线
                if (!CoachState.isLoaded) {
                    startActivityByClass(UserLoginAcitivty.class);
                }
                break;
            default:
                break;
        }
    }
}

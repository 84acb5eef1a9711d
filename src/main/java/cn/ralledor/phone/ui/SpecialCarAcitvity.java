/*
 * Screen that shows a "专线" title bar with a back icon and reacts to no clicks.
 */
package cn.ralledor.phone.ui;

import android.view.View;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.ui.BaseActivity;

public class SpecialCarAcitvity extends BaseActivity {
    @Override
    public void init() {
        setTitleBarIcons("专线", R.drawable.back, 0);
    }

    @Override
    public void setListenerAction(View v) {

    }
}

/*
 * Unpaid-orders menu: a click on the city-car row opens the web order page filtered to unpaid
 * orders, and a click on the coach row opens the native unfinished-order list. The click handler
 * gives the special-line row no action.
 */
package cn.ralledor.phone.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.coach.help.ui.SpecailWebBrowseActivity;
import cn.ralledor.phone.coach.order.ui.UnfinishedOrderActivity;

import com.ta.a.b;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UnfinishOrderListActivity extends BaseActivity {
    @b
    private LinearLayout ll_nopay_coach;
    @b
    private LinearLayout ll_nopay_citycar;
    @b
    private LinearLayout ll_nopay_specialline;

    @Override
    public void init() {
        setTitleBarIcons("待支付订单", R.drawable.back, 0);
    }

    @Override
    public void setListenerAction(View view) {
        switch (view.getId()) {
            case R.id.ll_nopay_citycar:
                Intent intent = new Intent();
                String con = "";
                try {
                    // Same page as the full order list, but filtertype=1 is added to the query.
                    // The whole string is UTF-8 encoded, and the URL stays empty if encoding
                    // throws.
                    con = URLEncoder.encode("/public/www/thirdpart/jiangxi/myorder.html?fromto=android&filtertype=1", "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                intent.putExtra("url", con);
                intent.putExtra("title", "");
                intent.setClass(this, SpecailWebBrowseActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_nopay_coach:
                // Coach orders are listed in a native screen rather than the web page used for
                // city-car orders.
                startActivityByClass(UnfinishedOrderActivity.class);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

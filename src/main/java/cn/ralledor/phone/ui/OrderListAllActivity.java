/*
 * Order menu screen: a click on the coach row opens the VIP order lookup. A click on the
 * special-car row opens a web page for the user's orders. The click handler gives the special-line
 * row no action.
 */
package cn.ralledor.phone.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.coach.help.ui.SpecailWebBrowseActivity;
import cn.ralledor.phone.coach.order.ui.VipFindOrderActivity;

import com.ta.a.b;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OrderListAllActivity extends BaseActivity {
    @b
    private LinearLayout ll_order_coach;
    @b
    private LinearLayout ll_order_specialcar;
    @b
    private LinearLayout ll_order_specialline;

    @Override
    public void init() {
        setTitleBarIcons(getResources().getString(R.string.title_order_listall), R.drawable.back, 0);
    }

    @Override
    public void setListenerAction(View view) {
        switch (view.getId()) {
            case R.id.ll_order_coach:
                startActivityByClass(VipFindOrderActivity.class);
                break;
            case R.id.ll_order_specialcar:
                Intent intent = new Intent();
                // The whole relative path, query included, is UTF-8 percent-encoded, so '/', '?'
                // and '=' arrive escaped. If encoding fails, an empty URL is passed on.
                String con = "";
                try {
                    con = URLEncoder.encode("/public/www/thirdpart/jiangxi/myorder.html?fromto=android", "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                intent.putExtra("url", con);
                // An empty title is passed, and the web screen gets only the URL.
                intent.putExtra("title", "");
                intent.setClass(this, SpecailWebBrowseActivity.class);
                startActivity(intent);
                break;
        }
    }
}

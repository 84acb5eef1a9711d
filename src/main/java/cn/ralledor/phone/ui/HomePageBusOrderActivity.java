/*
 * Shows the logged-in member's coach orders in a two-page ViewPager, where page 0 lists all orders
 * and page 1 lists orders awaiting review. Each page is an OrderFragment that receives its data as
 * Handler messages. On resume, a logged-out state calls showLoginFragment once. Otherwise, unless
 * CoachState.ordersLoaded is set, the member id is read from the stored VipUser and both queries
 * are sent through one OrderServer. Each query posts what 0 with the list, what 1 on a string
 * result and what 2 when loading ends, and both share one LoadingDialogHelper. Login codes 50 and
 * 51 repeat the load, and page changes recolor the tab bar.
 */
package cn.ralledor.phone.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.order.api.OrderServer;
import cn.ralledor.phone.coach.order.bean.Orders;
import cn.ralledor.phone.coach.order.fragment.OrderFragment;
import cn.ralledor.phone.coach.order.ui.OrderFuActivity;
import cn.ralledor.phone.user.bean.VipUser;

import com.ta.a.b;
import com.ta.f.a.a_2;

import java.util.ArrayList;

/**
 * 首页——长途汽车 订单列表页面
 */
public class HomePageBusOrderActivity extends OrderFuActivity implements
        ViewPager.OnPageChangeListener {

    /**
     * Tab containers; setListenerAction maps the all and wait-review ids to pages 0 and 1.
     */
    @b
    private LinearLayout homepageorder_all_linear;

    @b
    private LinearLayout homepageorder_finish_linear;

    @b
    private LinearLayout homepageorder_waitreview_linear;

    /**
     * Tab labels, each with a "xian" view below it; resetTabStyles turns all of them black and
     * invisible, and selectTab highlights one in blue.
     */
    private TextView homepageorder_all_tv;

    private TextView homepageorder_finish_tv;

    private TextView homepageorder_waitreview_tv;

    private View homepageorder_all_xian;

    private View homepageorder_finish_xian;

    private View homepageorder_waitreview_xian;

    private ViewPager homepageorder_viewpager;
    /**
     * Pages in adapter order: index 0 is all orders and index 1 is wait-review, the same positions
     * used by setCurrentItem and selectTab.
     */
    private ArrayList<Fragment> fragments;

    private FragmentsAdapter adapter;



    /**
     * Taken from the two fragments in setupFragments; the query callbacks send through these, so
     * setupFragments must run before loadOrders or loadWaitReviewOrders.
     */
    private Handler allHandler;
    private Handler waitreviewHandler;

    // 查询数量
    private int allcount = 100;

    /**
     * One server instance runs both queries and is also handed to the loading dialog.
     */
    private OrderServer orderServer;

    private VipUser user;
    private a_2 config;
    /**
     * Member id sent with both queries; it stays null until onResume or onLoginStateChanged has
     * read the stored user.
     */
    private String vipid;
    /**
     * Cleared by the first onDataMessage that sees both queries finished; while true, the
     * wait-review query does not show the dialog, so only the all-orders query shows it during the
     * first load.
     */
    private boolean isFirst = true;

    /**
     * count1 and count2 become 1 when the all-orders and wait-review queries report their data
     * message, and count is their sum. Example: all-orders reports first, so count is 1; then
     * wait-review reports, so count is 2. Neither is reset, so after the first pair count stays 2.
     */
    private int count = 0;
    private int count1 ;
    private int count2 ;

    private LoadingDialogHelper progressDialog;
    /**
     * Set when the login fragment is requested; it stops onResume from requesting it twice and
     * makes the next logged-in resume pop the back stack.
     */
    private boolean isLoginning = false;

    @Override
    public void init() {
        orderServer = new OrderServer();
        progressDialog = new LoadingDialogHelper(this, orderServer);
        setupFragments();
        resetTabStyles();
        homepageorder_all_tv
                .setTextColor(getResources().getColor(R.color.blue_text));
        homepageorder_all_xian.setVisibility(View.VISIBLE);

    }

    /**
     * 初始化fragment
     */
    private void setupFragments() {
        fragments = new ArrayList<Fragment>();
        OrderFragment f1 = new OrderFragment();
        Bundle b1 = new Bundle();
        // Argument "TAG" 0 marks the all-orders page; the handler is read right after
        // construction, before the fragment is attached.
        b1.putInt("TAG", 0);
        f1.setArguments(b1);
        allHandler = f1.getHandler();
        fragments.add(f1);

        OrderFragment f2 = new OrderFragment();
        Bundle b2 = new Bundle();
        b2.putInt("TAG", 1);
        f2.setArguments(b2);
        waitreviewHandler = f2.getHandler();
        fragments.add(f2);


        // The adapter returns pages from this same list by position.
        adapter = new FragmentsAdapter(getSupportFragmentManager(), fragments);
        homepageorder_viewpager.setAdapter(adapter);
        homepageorder_viewpager.setOnPageChangeListener(this);

    }

    @Override
    public void setListenerAction(View v) {
        switch (v.getId()) {
            case R.id.homepageorder_all_linear:
                homepageorder_viewpager.setCurrentItem(0);
                break;

            case R.id.homepageorder_finish_linear:
                // The finish tab has no page, so a tap leaves the pager where it is.
                break;
            case R.id.homepageorder_waitreview_linear:
                homepageorder_viewpager.setCurrentItem(1);
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(CoachState.isLoaded){
            // Coming back logged in after the login request: one back-stack entry is popped and
            // the flag is cleared.
            if (isLoginning) {
                isLoginning = false;
                getSupportFragmentManager().popBackStack();
            }
            // ordersLoaded is set by either query's onResult, so fetching happens on resume only
            // until one query succeeds.
            if(!CoachState.ordersLoaded){
                config = MyApplication.initDbHelper();
                user = config.a(VipUser.class);
                if(user.getUserid()!=null || !"".equals(user.getUserid())){
                    vipid = user.getUserid();
                }
                // First page (index 1) with sort "1"; the wait-review query runs in parallel on
                // the same server.
                loadOrders(1, "1");
                loadWaitReviewOrders();
            }
        }else{
            // Logged out: the login fragment is requested once until login finishes or a logged-in
            // resume clears the flag.
            if(!isLoginning){
                isLoginning=true;
                showLoginFragment();
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 登录状态改变的回调
     * 
     * @param t
     * @param code
     *            状态码
     */
    @Override
    public void onLoginStateChanged(Object t, int code) {
        super.onLoginStateChanged(t, code);
        // Only codes 50 and 51 reload; any other code is handled by the superclass alone.
        if (code == 51
                 || code == 50) {
            isLoginning = false;
            config = MyApplication.initDbHelper();
            user = config.a(VipUser.class);
            vipid = user.getUserid();
            // 登录成功，加载订单数据
            loadOrders(1, "1");
            loadWaitReviewOrders();
        }

    }

    /**
     * 加载所有订单列表
     * 
     * @param index
     *            索引页
     * @param sort
     *            排序方式
     */
    @Override
    public void loadOrders(final int index, final String sort) {
        // Index and page size are sent as decimal strings, e.g. index 1 becomes "1" and allcount
        // becomes "100".
        orderServer.quickSearchOrders(vipid,
                sort, index + "", allcount + "",
                new TypedHandler<ArrayList<Orders>>() {
                    @Override
                    protected void onStringResult(String returnMessage) {
                        // A string result reaches the fragment as what 1 with a null obj; the text
                        // itself is not forwarded.
                        Message msg = new Message();
                        msg.obj = null;
                        msg.what = 1;
                        allHandler.sendMessage(msg);

                    }

                    @Override
                    protected void onStatusMessage(String message) {
                        progressDialog.show(message);

                    }

                    @Override
                    protected void onResult(ArrayList<Orders> result) {
                        // Success marks orders loaded for the whole app, so later resumes skip the
                        // fetch.
                        CoachState.ordersLoaded = true;
                        Message msg = new Message();
                        msg.obj = result;
                        msg.what = 0;
                        allHandler.sendMessage(msg);

                    }

                    @Override
                    protected void onOtherMessage(Message msg) {
                    }

                    @Override
                    protected void onDataMessage(String message) {
                        // Records this query as finished; the dialog is dismissed in both
                        // branches, and the first pass only differs by clearing isFirst.
                        count1 = 1;
                        count = count1 + count2;
                        if(isFirst && count == 2){
                            isFirst = false;
                            try {
                                progressDialog.dismiss(message);
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            try {
                                progressDialog.dismiss(message);
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // what 2 follows the dismissal and signals the fragment that loading has
                        // ended.
                        allHandler.sendEmptyMessage(2);
                    }
                });
    }

    /**
     * 加载待评价订单列表
     */
    public void loadWaitReviewOrders()  {
        // Same message protocol as loadOrders, posted to the wait-review page; only the member id
        // is sent.
        orderServer.queryWaitAssessment(vipid, new TypedHandler<ArrayList<Orders>>() {
            @Override
            protected void onResult(ArrayList<Orders> result) {
                CoachState.ordersLoaded = true;
                Message msg = new Message();
                msg.obj = result;
                msg.what = 0;
                waitreviewHandler.sendMessage(msg);
            }

            @Override
            protected void onStringResult(String returnMessage) {
                Message msg = new Message();
                msg.obj = null;
                msg.what = 1;
                waitreviewHandler.sendMessage(msg);
            }

            @Override
            protected void onDataMessage(String message) {
                // Mirrors the all-orders callback with count2, so count reaches 2 whichever query
                // finishes second.
                count2 = 1;
                count = count1 + count2;
                if(isFirst && count == 2){
                    isFirst = false;
                    try {
                        progressDialog.dismiss(message);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    try {
                        progressDialog.dismiss(message);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                waitreviewHandler.sendEmptyMessage(2);
            }

            @Override
            protected void onOtherMessage(Message msg) {

            }

            /**
             * 状态信息
             * 
             * @param message
             */
            @Override
            protected void onStatusMessage(String message) {
                // During the first load the all-orders query already shows the dialog, so this one
                // stays silent until isFirst is cleared.
                if(!isFirst){
                    progressDialog.show(message);
                }
            }
        });
    }

    /**
     * ViewPager适配器
     */
    class FragmentsAdapter extends FragmentPagerAdapter {
        /**
         * Same list instance the activity built; positions follow its order.
         */
        ArrayList<Fragment> fragments;

        public FragmentsAdapter(FragmentManager fragmentManager,
                                ArrayList<Fragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Resets all three tabs, including finish, which selectTab never highlights.
     */
    private void resetTabStyles() {
        homepageorder_all_tv.setTextColor(getResources().getColor(
                R.color.black_text));
        homepageorder_all_xian.setVisibility(View.INVISIBLE);
        homepageorder_finish_tv.setTextColor(getResources().getColor(
                R.color.black_text));
        homepageorder_finish_xian.setVisibility(View.INVISIBLE);
        homepageorder_waitreview_tv.setTextColor(getResources().getColor(
                R.color.black_text));
        homepageorder_waitreview_xian.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int i) {
        selectTab(i);
    }

    private void selectTab(int tab) {
        resetTabStyles();
        // Only positions 0 and 1 exist; any other value leaves every tab in the reset style.
        switch (tab) {
            case 0:
                homepageorder_all_tv.setTextColor(getResources().getColor(
                        R.color.blue_text));
                homepageorder_all_xian.setVisibility(View.VISIBLE);
                break;

            case 1:
                homepageorder_waitreview_tv.setTextColor(getResources().getColor(
                        R.color.blue_text));
                homepageorder_waitreview_xian.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Empty overrides, so title-bar calls from the base class change nothing on this screen.
     */
    @Override
    public void setTitleBarTexts(CharSequence leftcontent,
                                    CharSequence preferleftcontent, CharSequence title,
                                    int resourcebackground,int resourceButtonBackground) {
    }

    @Override
    public void setTitle(CharSequence title) {
    }
}

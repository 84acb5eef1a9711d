/*
 * Hosts a four-tab bottom bar and embeds the chosen tab's child activity, started through the
 * local activity manager, as a view inside a container. Clicks, a "homegroup_action" broadcast and
 * new intents carrying "homegroup_tag" all go through the same pair of calls: updateTabs marks one
 * tab label as selected, and switchTab swaps the container's content. Each switch records the
 * signed distance from the previous tab in the shared CoachState.pageNo. The back key asks for
 * exit confirmation instead of closing the screen.
 */
package cn.ralledor.phone.ui;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.util.BackPressExit;
import cn.ralledor.phone.app.util.Logger;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.help.ui.HelperCoachListActivity;
import cn.ralledor.phone.coach.ticket.ui.StationActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeGroupActivity extends ActivityGroup {
    private LinearLayout container;
    private TabSwitchReceiver receiver;
    private TextView tab_tv_home, tab_tv_search, tab_tv_order, tab_tv_self;
    private List<TextView> tabHosts;
    /**
     * The number of the tab shown last, which is 0 before the first switch. switchTab reads it to
     * compute CoachState.pageNo and then overwrites it.
     */
    private int oldTab;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homegroup);
        // initViews must run first, since updateTabs reads tabHosts and switchTab uses container.
        initViews();
        receiver= new TabSwitchReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("homegroup_action");
        registerReceiver(receiver, filter);
        //初始显示首页tab
        updateTabs(1);
        switchTab(1);
        // Overwrites the value that the first switchTab(1) just set (1 - 0 = 1), so the initial
        // page value is 0.
        CoachState.pageNo = 0;
    }

    private void initViews() {
        container = (LinearLayout) findViewById(R.id.container);
        tab_tv_home = (TextView) findViewById(R.id.tab_tv_home);
        tab_tv_search = (TextView) findViewById(R.id.tab_tv_search);
        tab_tv_order = (TextView) findViewById(R.id.tab_tv_order);
        tab_tv_self = (TextView) findViewById(R.id.tab_tv_self);

        tab_tv_home.setOnClickListener(tablistener);
        tab_tv_search.setOnClickListener(tablistener);
        tab_tv_order.setOnClickListener(tablistener);
        tab_tv_self.setOnClickListener(tablistener);

        // Used only to clear the selection on every label, so the order of the entries carries no
        // meaning.
        tabHosts= new ArrayList<TextView>();
        tabHosts.add(tab_tv_home);
        tabHosts.add(tab_tv_order);
        tabHosts.add(tab_tv_search);
        tabHosts.add(tab_tv_self);
    }

    /**
     * Tag 1 opens the home page, 2 opens StationActivity, 3 opens HelperCoachListActivity and 4
     * opens the user page. Any other tag, such as the 0 sent by the broadcast receiver, falls back
     * to the home page.
     */
    private void switchTab(int tag) {
        // Removing the old child view first keeps only one tab's content in the container.
        container.removeAllViews();
        Intent i=null;

        switch (tag) {
            case 1:
                i = new Intent(HomeGroupActivity.this, HomePageHomeActivity.class);
                // pageNo is the new tab minus the previous one; for example, moving from tab 4 to
                // tab 1 gives -3, and moving from 1 to 3 gives 2.
                CoachState.pageNo=1-oldTab;
                oldTab=1;
                break;
            case 3:
                i = new Intent(HomeGroupActivity.this, HelperCoachListActivity.class);
                CoachState.pageNo=3-oldTab;
                oldTab=3;
                break;
            case 4:
                i = new Intent(HomeGroupActivity.this, HomePageUserActivity.class);
                CoachState.pageNo=4-oldTab;
                oldTab=4;
                break;
            case 2:
                i = new Intent(HomeGroupActivity.this, StationActivity.class);
                CoachState.pageNo=2-oldTab;
                oldTab=2;
                break;
            default:
                i = new Intent(HomeGroupActivity.this, HomePageHomeActivity.class);
                CoachState.pageNo=1-oldTab;
                oldTab=1;
                break;
        }
        //设置intent
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The child id includes the tag, so each tab number gets its own id, and tag 0 and tag 1
        // show the same class under different ids.
        Window w = getLocalActivityManager().startActivity("subactivity"+tag, i);
        View view=w.getDecorView();
        container.addView(view,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);

        Logger.debug("", "HomeGroupActivity切换第" + tag + "");
    }

    /**
     * Clears all four labels, then selects one. Tag 2 marks the order label and tag 3 the search
     * label, matching the click handler's mapping, and unknown tags select home.
     */
    private void updateTabs(int tag){
        int size=tabHosts.size();
        for (int i = 0; i < size; i++) {
            tabHosts.get(i).setSelected(false);
        }
        switch (tag) {
            case 1:
                tab_tv_home.setSelected(true);
                break;
            case 3:
                tab_tv_search.setSelected(true);
                break;
            case 4:
                tab_tv_self.setSelected(true);
                break;
            case 2:
                tab_tv_order.setSelected(true);
                break;
            default:
                tab_tv_home.setSelected(true);
                break;
        }
    }


    /**
     * 退出确认
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish does not run and exit is
        // left to BackPressExit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BackPressExit.confirmExit(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 接收广播
     */
    class TabSwitchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //回到默认tab
            switchTab(0);
            updateTabs(0);
        }
    }

    private View.OnClickListener tablistener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab_tv_home:
                    updateTabs(1);
                    switchTab(1);
                    break;
                case R.id.tab_tv_search:
                    updateTabs(3);
                    switchTab(3);
                    break;
                case R.id.tab_tv_order:
                    updateTabs(2);
                    switchTab(2);
                    break;
                case R.id.tab_tv_self:
                    updateTabs(4);
                    switchTab(4);
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with request code 10 are passed to the current child, which this cast requires
        // to be a HomePageHomeActivity.
        if (requestCode == 10) {
            HomePageHomeActivity child_home = (HomePageHomeActivity) getLocalActivityManager().getCurrentActivity();
            child_home.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra defaults to tab 1, the home page.
        int tabNum = intent.getIntExtra("homegroup_tag",1);
        updateTabs(tabNum);
        switchTab(tabNum);
    }

}

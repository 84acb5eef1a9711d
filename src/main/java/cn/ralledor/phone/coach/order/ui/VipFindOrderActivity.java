/*
 * Shows a logged-in VIP user's orders on a two-page ViewPager: an all-orders page and a
 * waiting-review page, each an OrderFragment. When logged in, it requests page 1 of order type "1"
 * and type "0" from OrderServer. This happens on resume, after login callbacks 50 or 51, and when
 * a started activity returns -1. Each request callback forwards its outcome to the Handler of the
 * matching fragment. loadOrders relies on orderServer and both handlers, which init sets, so init
 * must run before any load. Tab label colours and indicator views follow the pager's selected
 * page.
 */
package cn.ralledor.phone.coach.order.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import cn.ralledor.phone.user.bean.VipUser;

import com.ta.a.b;
import com.ta.f.a.a_2;

import java.util.ArrayList;

/**
 * Implements OnPageChangeListener so the pager reports page selections back to this activity,
 * which restyles the tab headers.
 */
@SuppressLint("ResourceAsColor")
public class VipFindOrderActivity extends OrderFuActivity implements ViewPager.OnPageChangeListener{
	/**
	 * The three tab headers; setListenerAction switches on their ids.
	 */
	@b
	private LinearLayout homepageorder_all_linear,homepageorder_waitreview_linear,homepageorder_finish_linear;
	private TextView homepageorder_all_tv,homepageorder_waitreview_tv,homepageorder_finish_tv;
	/**
	 * Indicator views under each tab label; after selectTab only the selected tab's indicator is
	 * visible.
	 */
	private View homepageorder_all_xian,homepageorder_waitreview_xian,homepageorder_finish_xian;
	private ViewPager homepageorder_viewpager;
	private TabAdapter  adapter;
	private ArrayList<Fragment> fragments;
	private a_2 config;
	private VipUser user;
	private String vipid;
	/**
	 * Sent with every request as the page-size string, for example "100" alongside page "1".
	 */
	private int allcount = 100;
	private OrderServer orderServer;
	/**
	 * Both handlers come from the fragments in initFragments; loadOrders posts every result into
	 * one of them.
	 */
	private Handler allHandler;
	private Handler waitreviewHandler;
	private int count1;
	private int count2;
	private int count;
	private boolean isFirst = true;
	private LoadingDialogHelper progressDialog;

	@Override
	public void init() {
		//初始化titlemenu
		setTitleBarIcons(getResources().getString(R.string.title_order_listall_bus),R.drawable.back,0);
		// Without a login the login fragment is shown, but the pages are still built so they exist
		// once login completes.
		if(!CoachState.isLoaded){
			showLoginFragment();

		}
		orderServer=new OrderServer();
		progressDialog = new LoadingDialogHelper(this, orderServer);
		initFragments();
		// The pager starts on page 0, so all tabs are cleared and the all-orders tab is
		// highlighted by hand, as no onPageSelected fires for the first page.
		resetTabs();
		homepageorder_all_tv.setTextColor(getResources().getColor(R.color.blue_text));
		homepageorder_all_xian.setVisibility(View.VISIBLE);

	}
	private void initFragments(){
		fragments = new ArrayList<Fragment>();
		OrderFragment allOrderFragment = new OrderFragment();

		Bundle bundle = new Bundle();
		// TAG 0 marks the all-orders page and TAG 1 the waiting-review page, matching their pager
		// indices.
		bundle.putInt("TAG", 0);
		allOrderFragment.setArguments(bundle);
		// Captured right after creation; loadOrders sends its results through this reference.
		allHandler=allOrderFragment.getHandler();
		fragments.add(allOrderFragment);

		OrderFragment waitReviewOrderFragment=new OrderFragment();
		Bundle bundle1 = new Bundle();
		bundle1.putInt("TAG", 1);
		waitReviewOrderFragment.setArguments(bundle1);
		waitreviewHandler=waitReviewOrderFragment.getHandler();
		fragments.add(waitReviewOrderFragment);

		adapter=new TabAdapter(getSupportFragmentManager(), fragments);

		homepageorder_viewpager.setAdapter(adapter);
		homepageorder_viewpager.setOnPageChangeListener(this);
	}
	
	@Override
	public void setListenerAction(View v) {
		switch (v.getId()) {
		case R.id.homepageorder_all_linear://全部订单
			// Changing the page fires onPageSelected, which recolours the tabs.
			homepageorder_viewpager.setCurrentItem(0);
			break;
		case R.id.homepageorder_waitreview_linear://待审核订单
			homepageorder_viewpager.setCurrentItem(1);
			break;
		case R.id.homepageorder_finish_linear://已完成订单

			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(CoachState.isLoaded){
			// The user is read again on each resume, so a changed login gives a new vipid before
			// both lists are requested.
			config = MyApplication.initDbHelper();
			user = config.a(VipUser.class);
			if(user.getUserid()!=null||!"".equals(user.getUserid())){
				vipid = user.getUserid();
			}
			loadOrders(1, "1");
			loadOrders(1, "0");
			
		}else{
			showLoginFragment();
		}

	}
	@Override
	public void onLoginStateChanged(Object result, int requestCode) {
		super.onLoginStateChanged(result, requestCode);
		// Only request codes 50 and 51 pop the login fragment and reload both lists.
		if(requestCode==50||requestCode==51){
			getFragmentManager().popBackStack();
			config = MyApplication.initDbHelper();
			user = config.a(VipUser.class);
			vipid = user.getUserid();
			loadOrders(1, "1");
			loadOrders(1, "0");
		}
		
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and consumes the event, so super is not consulted.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void loadOrders(int pagenum,	final String type) {
		// pagenum and allcount become strings by concatenation: pagenum 1 gives "1" and allcount
		// 100 gives "100".
		orderServer.quickSearchOrders(vipid,type,""+pagenum,""+allcount,
				new TypedHandler<ArrayList<Orders>>() {

					@Override
					protected void onStatusMessage(String msg) {
						progressDialog.show(msg);
					}

					@Override
					protected void onDataMessage(String msg) {
						// Both branches dismiss the dialog; a failing dismiss is printed and
						// ignored so the message below is still sent.
						count1=1;
						count=count1+count2;
						if(isFirst&&count==2){
							isFirst=false;
							try {
								progressDialog.dismiss(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							try {
								progressDialog.dismiss(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Empty message 2 goes to the fragment matching the request type; a type
						// other than "0" or "1" sends nothing.
						if(type.equals("0")){//全部订单
							allHandler.sendEmptyMessage(2);
						}else if (type.equals("1")){//待审核
							waitreviewHandler.sendEmptyMessage(2);
						}
					};
					@Override
					protected void onResult(ArrayList<Orders> result) {
						// what 0 carries the order list in obj to the matching fragment.
						Message msg=new Message();
						msg.obj=result;
						msg.what=0;
						if(type.equals("0")){//全部订单
							allHandler.sendMessage(msg);
						}else if (type.equals("1")){//待审核
							waitreviewHandler.sendMessage(msg);
						}
					}
					@Override
					protected void onOtherMessage(Message msg) {
					}
					@Override
					protected void onStringResult(String result) {
						// what 1 with a null obj reports a string result; the string itself is not
						// forwarded.
						Message msg=new Message();
						msg.obj=null;
						msg.what=1;
						if(type.equals("0")){//全部订单
							allHandler.sendMessage(msg);
						}else if (type.equals("1")){//待审核
							waitreviewHandler.sendMessage(msg);
						}
					};
				});
	}
	/**
	 * Serves the shared fragment list by position, so the page count equals its size, two here.
	 */
	class TabAdapter extends FragmentPagerAdapter{
		ArrayList<Fragment> fragments;
		public TabAdapter(FragmentManager fm,ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments=fragments;
		}
		@Override
		public int getCount() {
			return fragments.size();
		}
		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}
		
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	/**
	 * Sets all three labels to black and hides every indicator; selectTab calls it first so at
	 * most one tab stays highlighted.
	 */
	private void resetTabs(){
		homepageorder_all_tv.setTextColor(getResources().getColor(R.color.black_text));
		homepageorder_all_xian.setVisibility(View.INVISIBLE);
		homepageorder_finish_tv.setTextColor(getResources().getColor(R.color.black_text));
		homepageorder_finish_xian.setVisibility(View.INVISIBLE);
		homepageorder_waitreview_tv.setTextColor(getResources().getColor(R.color.black_text));
		homepageorder_waitreview_xian.setVisibility(View.INVISIBLE);

	}
	@Override
	public void onPageSelected(int arg0) {
		selectTab(arg0);
	}
	/**根据 viewpager的 Page事件，来改变textview的颜色**/
	private void selectTab(int index){
		resetTabs();
		// Index 0 and 1 follow the fragment order; any other index leaves all tabs reset.
		switch (index) {
		case 0://改变全部订单样色
			homepageorder_all_tv.setTextColor(getResources().getColor(R.color.blue_text));
			homepageorder_all_xian.setVisibility(View.VISIBLE);
			break;
		case 1://改变待审核订单颜色
			homepageorder_waitreview_tv.setTextColor(getResources().getColor(R.color.blue_text));
			homepageorder_waitreview_xian.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// -1 is Activity.RESULT_OK; any request code with that result reloads both lists.
		if(-1==resultCode){
			loadOrders(1, "1");
			loadOrders(1, "0");
		}
		
	}
	/**
	 * Opens OrderDetailActivity for the tapped row with OrderTAG 11; the adapter's items must be
	 * Orders or the cast throws.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long arg3) {
			Intent intent=new Intent(VipFindOrderActivity.this,OrderDetailActivity.class);
			intent.putExtra("orders", (Orders)parent.getItemAtPosition(position));
			intent.putExtra("OrderTAG", 11);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
	};
}

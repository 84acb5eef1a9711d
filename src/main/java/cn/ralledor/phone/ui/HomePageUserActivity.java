/*
 * Member centre page. On each resume refreshUserInfo reads the stored VipUser and
 * CoachState.isLoaded to pick header texts, avatar, arrow or login panel, and the order title; a
 * page animation is then applied. Clicks on member-only entries open the login screen when logged
 * out. Logged in, the coupon entry queries FestivityApi with the member id, and couponHandler
 * opens MyCouponActivity with the returned string. Logout calls logout() and asks the parent
 * activity to start login with request code 4.
 */
package cn.ralledor.phone.ui;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.LayoutAnimations;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.festicity.net.FestivityApi;
import cn.ralledor.phone.coach.order.ui.SearchOrderActivity;
import cn.ralledor.phone.net.PreferencesStore;
import cn.ralledor.phone.user.bean.VipUser;
import cn.ralledor.phone.user.ui.AccountInforActivity;
import cn.ralledor.phone.user.ui.ChangePasswordActivity;
import cn.ralledor.phone.user.ui.ModifyPhoneActivity;
import cn.ralledor.phone.user.ui.MyCouponActivity;
import cn.ralledor.phone.user.ui.RiderManagerActivity;
import cn.ralledor.phone.user.ui.UserLoginAcitivty;
import cn.ralledor.phone.user.ui.UserSuggestActivity;

import com.ta.a.b;

public class HomePageUserActivity extends BaseActivity {

	@b
	private LinearLayout ll_user_order;

	@b
	private LinearLayout ll_user_unorder, ll_user_helper, ll_user_about,
			ll_user_evaluation;

	private ImageView iv_imgjiantou;

	@b
	private LinearLayout lv_login;


	private TextView tv_user_name, tv_myorder_title, tv_user_name_tip;

	private ImageView img_user_head;

	private RelativeLayout rl_login;

	@b
	private LinearLayout ll_user_headinfor, user_linear;

	@b
	private LinearLayout ll_user, ll_passengers, ll_change_password,
			ll_change_phone, ll_user_wallet, ll_user_suggestion;

	private TextView vv_developer;

	@b
	private Button btn_logout;

	/**
	 * Built on lotteryServer in init; couponHandler shows and dismisses it around the coupon
	 * query.
	 */
	private LoadingDialogHelper loadingDialog;
	private FestivityApi lotteryServer;

	/**
	 * Preference处理器
	 */
	private PreferencesStore preferenceHandle;
	private VipUser user;

	@Override
	public void init() {
		setContentView(R.layout.activity_homepage_user);
		preferenceHandle = MyApplication.initDbHelper();
		// The user is read again in refreshUserInfo on every resume, so login changes show up.
		user = preferenceHandle.a(VipUser.class);
		lotteryServer = new FestivityApi();
		loadingDialog = new LoadingDialogHelper(this, lotteryServer);
	}

    @Override
	protected void onResume() {
		super.onResume();
		refreshUserInfo();
		if(LayoutAnimations.createLayoutAnimation(CoachState.pageNo)==null){
			return;
		}
		user_linear.setLayoutAnimation(LayoutAnimations.createLayoutAnimation(CoachState.pageNo));
	} 

	// 我的优惠券：取得列表后打开（extra "list"）
	private TypedHandler<String> couponHandler = new TypedHandler<String>() {

		// Status text from the coupon query is shown in the loading dialog.
		@Override
		protected void onStatusMessage(String msg) {
			loadingDialog.show(msg);
		}

		@Override
		protected void onDataMessage(String msg) {
			loadingDialog.dismiss(msg);
		}

		// The reply is passed unchanged as the "list" extra; MyCouponActivity parses it.
		@Override
		protected void onResult(String result) {
			Intent intent = new Intent(HomePageUserActivity.this, MyCouponActivity.class);
			intent.putExtra("list", result);
			startActivity(intent);
		}

		// A string reply is shown as a toast, and no screen is opened.
		@Override
		protected void onStringResult(String msg) {
			MyApplication.showToast(msg);
		}

		@Override
		protected void onOtherMessage(Message msg) {

		}
	};

	@Override
	public void setListenerAction(View v) {
		switch (v.getId()) {

		case R.id.ll_user: // 登录点击信息
			if (!CoachState.isLoaded) {
				startActivityByClass(UserLoginAcitivty.class);
			} else {
				startActivityByClass(AccountInforActivity.class);
			}
			break;
		
		case R.id.ll_passengers: // 常用乘客
			if (!CoachState.isLoaded) {
				startActivityByClass(UserLoginAcitivty.class);
			} else {
				startActivityByClass(RiderManagerActivity.class);
			}
			break;

		case R.id.ll_change_password: // 修改密码
			if (!CoachState.isLoaded) {
				startActivityByClass(UserLoginAcitivty.class);
			} else {
				startActivityByClass(ChangePasswordActivity.class);
			}
			break;

		case R.id.ll_change_phone: // 修改手机号
			if (!CoachState.isLoaded) {
				startActivityByClass(UserLoginAcitivty.class);
			} else {
				startActivityByClass(ModifyPhoneActivity.class);
			}
			break;

		case R.id.ll_user_order: // 订单列表
			// When logged out, this opens the order search instead of login, matching the title
			// chosen in refreshUserInfo.
			if (!CoachState.isLoaded) {
				startActivityByClass(SearchOrderActivity.class);
			} else {
				startActivityByClass(OrderListAllActivity.class);
			}
			break;

		case R.id.ll_user_unorder: // 未完成订单访问
			if (!CoachState.isLoaded) {
				startActivityByClass(UserLoginAcitivty.class);
			} else {
				startActivityByClass(UnfinishOrderListActivity.class);
			}
			break;

		// Logged in, a header tap does nothing.
		case R.id.ll_user_headinfor: // 未登录跳转登录界面
			if (!CoachState.isLoaded) {
				startActivityByClass(UserLoginAcitivty.class);
			}
			break;

		case R.id.ll_user_evaluation: // 评价
			if (!CoachState.isLoaded) {
				startActivityByClass(UserLoginAcitivty.class);
			} else {
				startActivityByClass(EvaluateListAllActivity.class);
			}
			break;

		case R.id.ll_user_wallet: // 优惠券
			if (!CoachState.isLoaded) {
				startActivityByClass(UserLoginAcitivty.class);
			} else {
				// Uses the user read at the last refresh; the result arrives later in
				// couponHandler.
				lotteryServer.fetchCoupons(user.getUserid(), couponHandler);
			}
			break;

		case R.id.ll_user_helper: // 帮助
			startActivityByClass(HelperListActivity.class);
			break;

		case R.id.ll_user_about: // 关于
			startActivityByClass(AboutBus365Activity.class);
			break;

		case R.id.ll_user_suggestion: // 意见反馈
			startActivityByClass(UserSuggestActivity.class);
			break;

		case R.id.btn_logout: // 注销

			// logout() runs before login is launched. getParent() must be non-null, so this screen
			// has to be hosted inside a parent activity, which receives the result for request
			// code 4.
			logout();
			Intent intent = new Intent(this, UserLoginAcitivty.class);
			this.getParent().startActivityForResult(intent, 4);
			break;
		}
	}

	/**
	 * 根据登录状态刷新用户信息显示
	 */
	private void refreshUserInfo() {
		// Logged out, the arrow is shown; logged in, the login panel is shown instead.
		if (!CoachState.isLoaded) {
			iv_imgjiantou.setVisibility(View.VISIBLE);
			lv_login.setVisibility(View.GONE);
		} else {
			iv_imgjiantou.setVisibility(View.GONE);
			lv_login.setVisibility(View.VISIBLE);
		}
		user = preferenceHandle.a(VipUser.class);

		if (CoachState.isLoaded) {
			tv_user_name.setText("您好," + "尊敬的会员");
			tv_user_name_tip.setText(getResources().getString(
					R.string.user_logined_tip_text));
			// Only "0", "1" and "2" set an avatar here; any other value keeps whatever image the
			// view already had.
			String sex = user.getSex();
			if("0".equals(sex)){
				img_user_head.setImageResource(R.drawable.user_head_woman);
			}else if ("1".equals(sex)){
				img_user_head.setImageResource(R.drawable.user_head_woman);
			}else if ("2".equals(sex)){
				img_user_head.setImageResource(R.drawable.user_head_woman);
			}
		} else {
			tv_user_name.setText(getResources()
					.getString(R.string.user_login_text));
			tv_user_name_tip.setText(getResources().getString(
					R.string.user_login_tip_text));
			img_user_head.setImageResource(R.drawable.user_head_woman);
		}

		if (CoachState.isLoaded) {
			tv_myorder_title.setText(getResources().getString(
					R.string.title_order_listall));
		} else {
			tv_myorder_title.setText(getResources().getString(
					R.string.title_search_busorder));
		}

		// Runs on every refresh, so the developer label stays hidden and unclickable.
		hideDeveloper();

	}

	/**
	 *  整体商标隐藏开发商
	 */
	private void hideDeveloper() {

		// 开发商
		vv_developer.setOnClickListener(null);
		vv_developer.setVisibility(View.GONE);
	}

}

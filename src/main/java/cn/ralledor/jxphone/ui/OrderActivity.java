/*
 * Builds a bus-ticket order from a schedule passed in the launching intent, lets the user manage
 * the contact person and riders, then creates the order and requests payment. Riders live in the
 * shared static AppConfig.riderList, which initViews clears and onResume redraws as rows, so
 * riders added elsewhere show up on return. Edits come back through setMsg from fragments opened
 * over R.id.fl_fragment, with tag 1 for the contact, 2 for an edited rider and 3 for a logged-in
 * user. Submitting checks the riders and contact, calls OrderServer, passes the first returned
 * order to PayServer, and on success opens the payment screen and finishes.
 */
package cn.ralledor.jxphone.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.MyApplication;
import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.bean.OftenUse;
import cn.ralledor.jxphone.bean.OrderContactPerson;
import cn.ralledor.jxphone.bean.Orders;
import cn.ralledor.jxphone.bean.ResponseData;
import cn.ralledor.jxphone.bean.VipUser;
import cn.ralledor.jxphone.bean.WebScheduleVo;
import cn.ralledor.jxphone.config.AppConfig;
import cn.ralledor.jxphone.fragment.ContactFragment;
import cn.ralledor.jxphone.fragment.LoginFragment;
import cn.ralledor.jxphone.fragment.PassengerEditFragment;
import cn.ralledor.jxphone.server.OrderServer;
import cn.ralledor.jxphone.server.PayServer;
import cn.ralledor.jxphone.store.ConfigStore;
import cn.ralledor.jxphone.util.GsonUtils;
import cn.ralledor.jxphone.util.StringChecker;
import cn.ralledor.jxphone.view.LoadingDialog;

import org.json.JSONException;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Schedule details come from the "detailemessage" extra, and the contact and user are read from
 * ConfigStore.
 */
public class OrderActivity extends BaseActivity {
	@com.ta.a.b private Button btn_xuzhi;
	@com.ta.a.b private LinearLayout ll_xuzhi;
	@com.ta.a.b private TextView tv_add_rider;
	@com.ta.a.b private Button btn_create_order;
	@com.ta.a.b private RelativeLayout rl_contact;
	private TextView tv_contact_name;
	private TextView tv_contact_phone;
	private TextView tv_contact_card;
	private TextView tv_contact_email;
	private LinearLayout ll_riders;
	private TextView tv_start;
	private TextView tv_end;
	private TextView tv_price;
	private TextView tv_order_total;
	private TextView tv_bus_start_time;
	private TextView tv_banci;
	private TextView tv_bus_type;
	private TextView tv_licheng;
	private ConfigStore preferenceHandle;
	private WebScheduleVo webScheduleVo;
	private OrderContactPerson person;
	private OftenUse rider;
	private OrderServer orderServer;

	/** 我的所有购物的保险费 **/
	private float myAllPremiun = 0;
	/**
	 * Format template for the total line; it is assigned inside updateTotalPrice, so setTotalText
	 * only works after that method has run once.
	 */
	private String myHtml;

	private String userName;// 用户名

	LoadingDialog progressDialog;

	private String userID;


	@Override
	public void initViews() {
		setTitleWithButtons(getString(R.string.order_title), R.drawable.title_back, R.drawable.headview);
		 
		if(!AppConfig.isLogin){
			setMsg(getString(R.string.order_title), 0);
			FragmentTransaction tran = getSupportFragmentManager()
			.beginTransaction();
			tran.setCustomAnimations(0, R.anim.out_to_left, 0,
					R.anim.out_to_left);
			tran.add(R.id.fl_fragment, new LoginFragment());
			tran.addToBackStack(null);
			tran.commit();
		}
		AppConfig.riderList.clear();
		
		preferenceHandle = MyApplication.getDbHelper();
		loadLayoutFromName();
		initTitleFeature();
		loadScheduleInfo();
		
		
		orderServer = new OrderServer();
		progressDialog = new LoadingDialog(this, orderServer);

	}

	private void initTitleFeature() {
		tv_contact_name.setText(nullToEmpty(person.getPassengername()));
		tv_contact_phone.setText(nullToEmpty(person.getPassengerphone()));
		tv_contact_card.setText(nullToEmpty(person.getPassengerIdnum()));
		tv_contact_email.setText(nullToEmpty(person.getPassengeremail()));
	}

	public void setXuzhiIcon(int drawable) {
		Drawable nav_up = getResources().getDrawable(drawable);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());
		btn_xuzhi.setCompoundDrawables(null, null, nav_up, null);
	}

	/**
	 * 用用户信息填充订单联系人
	 */
	public void fillPassengerFromUser(VipUser vipuser) {
		String email = vipuser.getEmail();
		String idnum = vipuser.getIdnum();
		String name = vipuser.getRealname();
		String phone = vipuser.getPhonenum();
		if ("null".equalsIgnoreCase(email)) {
			email = "";
		}

		if (!TextUtils.isEmpty(email))
			person.setPassengeremail(email);
		if (!TextUtils.isEmpty(idnum))
			person.setPassengerIdnum(idnum);
		if (!TextUtils.isEmpty(name))
			person.setPassengername(name);
		if (!TextUtils.isEmpty(phone)) {
			person.setPassengerphone(phone);
		}

	}

	/**
	 * 初始化数据
	 */
	private void loadLayoutFromName() {
		// The contact is read from storage first and then overlaid with the user's details, even
		// when logged out, where the user name and id sent with the order stay empty.
		person = preferenceHandle.getObject(OrderContactPerson.class);
		VipUser vipUser = preferenceHandle.getObject(VipUser.class);
		if (AppConfig.isLogin) {
			userName = vipUser.getUsername();
			userID = vipUser.getUserid();
		} else {
			userName = "";
			userID ="";
		}
		fillPassengerFromUser(vipUser);
	}

	private void loadScheduleInfo() {
		Intent intent = getIntent();
		webScheduleVo = intent.getParcelableExtra("detailemessage");

		tv_start.setText(webScheduleVo.getDepartstation());
		tv_end.setText(webScheduleVo.getReachstation());
		tv_start.getPaint().setFakeBoldText(true);
		tv_end.getPaint().setFakeBoldText(true);

		// The discount price is inserted as text, so a value such as "45" renders as ¥45 /张
		// without further formatting.
		tv_price.setText(Html
				.fromHtml(String
						.format("<html><body><font color=\"#F00105\">¥%1$s</font> <font color=\"#27292b\">/张</font></body></html>",
								webScheduleVo.getDiscountprice())));

		tv_bus_start_time.setText(getFormattedString(
				R.string.order_start_time,
				new String[] { webScheduleVo.getDepartdate(),
						webScheduleVo.getDeparttime() }));
		tv_banci.setText(getFormattedString(R.string.order_banci,
				new String[] { webScheduleVo.getCode() }));
		
		tv_bus_type.setText(getFormattedString(R.string.order_bus_type,
				new String[] { webScheduleVo.getBustype() }));
		
		String s = webScheduleVo.getRundistance();
		// A missing distance, or one stored as the text "null", is shown as "--".
		if (TextUtils.isEmpty(s)||"null".equals(s)) {
			s = "--";
		}
		tv_licheng.setText(getFormattedString(
				R.string.order_licheng,
				new String[] { s }));
		updateTotalPrice();
	}

	private void updateTotalPrice() {
		// Each rider pays the discount price plus the stored premium times that rider's premium
		// count. Example: price "50" and premium "3", with one rider of count 1 and one of count
		// 0, gives 53 + 50 = 103.00 total and 3.00 premium. With no riders both amounts show 0.00.
		// Non-numeric strings make Float.valueOf or Integer.valueOf throw NumberFormatException.
		String price = webScheduleVo.getDiscountprice();
		String premium = preferenceHandle.getString("premium", "0");
		float premiumFloat = Float.valueOf(premium);
		float value = Float.valueOf(price);
		float allPrice = 0;
		float allPremium = 0;
		for (OftenUse use : AppConfig.riderList) {
			int count = Integer.valueOf(use.getPremiumcount());
			float selfPremium = premiumFloat * count;
			float price_float = value + selfPremium;
			allPrice += price_float;
			allPremium += selfPremium;
		}
		myAllPremiun = allPremium;
		DecimalFormat df = new DecimalFormat("#.00");
		myHtml = "<html><body><font color=\"#27292b\">金额</font> <font color=\"#F00105\">"
				+ "¥%1$s"
				+ "</font> "
				+ "<font color=\"#27292b\">（含保险¥%2$s、手续费除外）"
				+ " </font></body></html>";
		if (0f == allPrice) {
			setTotalText("0.00", "0.00");
		} else {
			if (0f == myAllPremiun && allPrice != 0f) {
				setTotalText(df.format(allPrice), "0.00");
			} else {
				setTotalText(df.format(allPrice), df.format(myAllPremiun));
			}
		}
	}
	/**
	 * 提交数据
	 */
	private void submitIfValid(){
		// An order needs at least one rider; otherwise a message is posted and nothing is sent.
		if(AppConfig.riderList.size()==0){
			MyApplication.sendObjMessage("至少添加一位乘车人");
			return;
		}else{
			if(checkPassengerInfo())
			{
				placeOrder();
			}
			return;
		}
	}
	
	private void placeOrder(){
		// The loading dialog is pointed back at the order server, because a previous submit may
		// have switched it to a pay server.
		progressDialog.setServer(orderServer);
		orderServer.createOrder(userName,userID,webScheduleVo.getId(),webScheduleVo.getSeattype(), AppConfig.riderList,person, AppConfig.serverInfo.getUrl(),
				AppConfig.serverInfo.getIP(),MyApplication.macAddress,new cn.ralledor.jxphone.post.SimplePostOperate() {
					@Override
					public void onSucc(String responseStr) throws JSONException {
						ResponseData responseData = new ResponseData(responseStr);
						String ds = responseData.getData();
						ArrayList<Orders> orderList = GsonUtils.toList(ds,
								Orders.class);
						// Only the first order in the response's data list is paid; an empty or
						// unparsable list posts an error message.
						if (orderList != null && orderList.size() > 0) {
							submitOrder(orderList.get(0));
						} else {
							MyApplication.sendObjMessage("订单状态错误，请检查订单");
						}
					}

				} );
	}
	private void submitOrder(Orders orders) {
		PayServer payServer = new PayServer();
		progressDialog.setServer(payServer);
		payServer.requestPay(
				new CallBackForPay(orders));
	}

	/***
	 * 下单的逻辑
	 */
	final void placeOrderDirect(){
		// Same flow as placeOrder, but client details go as one JSON string from MyApplication
		// instead of URL, IP and MAC, and the loading dialog's server is left unchanged.
		orderServer.createOrderWithClient(userName,userID,webScheduleVo.getId(),webScheduleVo.getSeattype(), AppConfig.riderList,person,MyApplication.buildClientInfoJson(),new cn.ralledor.jxphone.post.SimplePostOperate() {

			@Override
			public void onSucc(String responseStr) throws JSONException {
				ResponseData responseData = new ResponseData(responseStr);
				String ds = responseData.getData();
				ArrayList<Orders> orderList = GsonUtils.toList(ds,
						Orders.class);
				if (orderList != null && orderList.size() > 0) {
					submitOrder(orderList.get(0));
				} else {
					MyApplication.sendObjMessage("订单状态错误，请检查订单");
				}
			}

		});
	}
	 
	/**
	 * Fields are checked in the order name, ID number, phone, email; the first one that is empty,
	 * null or "null" posts its own message. Only when all pass and the premium flag is "1" with a
	 * non-zero premium total is the age from the ID number checked: age 17 or 71 fails, 18 through
	 * 70 passes.
	 */
	private boolean checkPassengerInfo() {
		String email=person.getPassengeremail();
		String idcard=person.getPassengerIdnum();
		String username=person.getPassengername();
		String phone=person.getPassengerphone();
		boolean boo=false;
		if(!"".equals(username) && null!= username && !"null".equals(username)){
			if(!"".equals(idcard) && null!= idcard && !"null".equals(idcard)){
				if(!"".equals(phone) && null!= phone&& !"null".equals(phone)){
					if(!"".equals(email) && null!= email&& !"null".equals(email)){
						boo= true;
					}else{
						boo= false;
						MyApplication.sendObjMessage("请填写订单联系人邮箱");
					}
				}else{
					boo= false;
					MyApplication.sendObjMessage("请填写订单联系人手机号");
				}
			}else{
				boo= false;
				MyApplication.sendObjMessage("请填写订单联系人身份证号");
			}
		}else{
			boo= false;
			MyApplication.sendObjMessage("请填写订单联系人姓名");
		}
		// 购买保险时联系人须在18-70岁之间
		if (boo) {
			int age = StringChecker.getAge(idcard);
			String premiumFlag = AppConfig.premiumFlag;
			if (!TextUtils.isEmpty(premiumFlag) && premiumFlag.equals("1")) {
				if (myAllPremiun > 0f && (age < 18 || age > 70)) {
					boo = false;
					MyApplication.sendObjMessage(getString(R.string.age_error));
				}
			}
		}
		return boo;
	}

	@Override
	public void setListenerAction(View v) {
		switch (v.getId()) {
		case R.id.ll_xuzhi:
			setXuzhiIcon(R.drawable.rider_down);
			v.setVisibility(View.GONE);
			break;
		case R.id.btn_xuzhi:
			if (ll_xuzhi.getVisibility() == View.VISIBLE) {
				setXuzhiIcon(R.drawable.rider_down);
				ll_xuzhi.setVisibility(View.GONE);
			} else {
				setXuzhiIcon(R.drawable.rider_up);
				ll_xuzhi.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.tv_add_rider:
			jumpTo(AddRiderActivity.class, -1);
			break;
		case R.id.btn_create_order:
			submitIfValid();
			break;
		case R.id.rl_contact:
			// Tag 0 reaches only the base class handling, since this class ignores it. An already
			// stacked fragment blocks opening another.
			setMsg(person, 0);
			if (getSupportFragmentManager().getBackStackEntryCount() > 0)
				return;

			FragmentTransaction tran = getSupportFragmentManager()
					.beginTransaction();
			tran.setCustomAnimations(R.anim.in_from_right,
					R.anim.out_to_left, R.anim.in_from_right,
					R.anim.out_to_left);
			tran.add(R.id.fl_fragment, new ContactFragment());
			tran.addToBackStack(null);
			tran.commit();
			break;
		case R.id.rl_rider:
			if (getSupportFragmentManager().getBackStackEntryCount() > 0)
				return;

			setMsg(v.getTag(), 0);
			// Recorded so that a tag 2 reply can find and replace this rider's row and list entry.
			rider = (OftenUse) v.getTag();

			FragmentTransaction trans = getSupportFragmentManager()
					.beginTransaction();
			trans.setCustomAnimations(R.anim.in_from_right,
					R.anim.out_to_left, R.anim.in_from_right,
					R.anim.out_to_left);
			trans.add(R.id.fl_fragment, new PassengerEditFragment());
			trans.addToBackStack(null);
			trans.commit();
			break;

		case R.id.rl_delete:
			// The delete button sits inside the rl_rider view tagged with the rider, whose parent
			// is the inflated row that was added to ll_riders.
			View riderView = (View) v.getParent();
			OftenUse use = (OftenUse) riderView.getTag();
			AppConfig.riderList.remove(use);
			ll_riders.removeView((View) riderView.getParent());
			updateTotalPrice();
			break;
		default:
			break;
		}

	}

	@Override
	public void setMsg(Object object, int tag) {

		super.setMsg(object, tag);
		switch (tag) {
		case 1:
			if (!(object instanceof OrderContactPerson))
				return;
			person = (OrderContactPerson) object;
			initTitleFeature();
			break;
		case 2:
			if (!(object instanceof OftenUse))
				return;
			// The old rider is swapped for the edited one: its row is found by its tag before the
			// field is reassigned, then rebound. The edited rider is appended to the end of the
			// list, so the next onResume may show it in a new position.
			AppConfig.riderList.remove(rider);
			View v = ll_riders.findViewWithTag(rider);
			rider = (OftenUse) object;
			bindRiderView(rider, v);
			AppConfig.riderList.add(rider);
			updateTotalPrice();
			break;
		case 3:
			if (!(object instanceof VipUser))
				return;
			loadLayoutFromName();
			initTitleFeature();
			break;
		default:
			break;
		}

	}

	public void setTotalText(String text, String premiumText) {
		tv_order_total.setText(Html.fromHtml(String.format(myHtml, text,
				premiumText)));
	}

	private void bindRiderView(OftenUse user, View ll) {
		ll.setTag(user);
		TextView username = (TextView) ll.findViewById(R.id.tv_passenger_name);
		TextView childData = (TextView) ll
				.findViewById(R.id.tv_passenger_phone);
		TextView TextView = (TextView) ll
				.findViewById(R.id.tv_passenger_card);
		// A premium state of "1" adds the R.drawable.safe icon to the right of the name; any other
		// value clears it.
		if ("1".equals(user.getPremiumstate())) {
			username.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.safe, 0);
		} else {
			username.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		username.setText(user.getName());
		childData.setText(user.getMobile());
		TextView.setText(user.getCardid());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity unless its title equals "申请订单"; in that case the key gets
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& !"申请订单".equals(getTitle())) { // 重写返回按钮
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rows are dropped and rebuilt so that each resume mirrors the shared list without
		// duplicates. Each row's tap target and delete button report to setListenerAction, and the
		// totals are recomputed.
		ll_riders.removeAllViews();
		Iterator<OftenUse> IT = AppConfig.riderList.iterator();
		while (IT.hasNext()) {
			OftenUse user = IT.next();
			View ll = getLayoutInflater().inflate(R.layout.passenger_item,
					null);
			View rl = ll.findViewById(R.id.rl_rider);
			rl.setOnClickListener(this);
			ImageButton ibl = (ImageButton) rl.findViewById(R.id.rl_delete);
			ibl.setOnClickListener(this);
			bindRiderView(user, rl);
			ll_riders.addView(ll);
		}
		updateTotalPrice();
	}
	/**
	 * Holds the created order until payment is requested, then hands it to the payment screen and
	 * closes this one.
	 */
	class CallBackForPay extends cn.ralledor.jxphone.post.SimplePostOperate{
		Orders order;
		public CallBackForPay(Orders ord) {
			order=ord;
		}
		@Override
		public void onSucc(String responseStr) throws JSONException {
			jumpTo(PayForOrderFirstActivity.class, order);
			OrderActivity.this.finish();
		}

	}
}

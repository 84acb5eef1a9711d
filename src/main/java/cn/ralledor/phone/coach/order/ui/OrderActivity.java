/*
 * Runs a coach-ticket order screen. It shows the schedule held in CoachState.webSchedule, lists
 * the riders in CoachState.oftenUseList with a running total, keeps the contact in
 * CoachState.contactPerson, checks the form, and chains the network calls that create the order
 * and open payment. Shared state lives in static CoachState fields rather than in the activity, so
 * onPause writes the typed contact back and onResume rebuilds the rider rows and contact fields
 * from it. Submitting runs checkOrderInfo and then createOrder; a result other than "false" leads
 * to confirmOrder, whose Orders result goes to gotoPay, which loads the pay ways, clears the
 * riders and starts PayActivity.
 */
package cn.ralledor.phone.coach.order.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.tool.NameValidator;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.app.bean.WayOfPay;
import cn.ralledor.phone.coach.config.CoachParamKeys;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.help.ui.WebBrowseActivity;
import cn.ralledor.phone.coach.order.api.OftenUseService;
import cn.ralledor.phone.coach.order.api.OrderPayService;
import cn.ralledor.phone.coach.order.api.OrderServer;
import cn.ralledor.phone.coach.order.bean.OftenUse;
import cn.ralledor.phone.coach.order.bean.OftenUseChange;
import cn.ralledor.phone.coach.order.bean.OrderContactPerson;
import cn.ralledor.phone.coach.order.bean.Orders;
import cn.ralledor.phone.coach.order.view.ContactReviseActivity;
import cn.ralledor.phone.coach.ticket.bean.WebScheduleVo;
import cn.ralledor.phone.net.PreferencesStore;
import cn.ralledor.phone.user.bean.VipUser;

import com.google.gson.Gson;
import com.ta.a.b;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Order-entry activity: it answers the clicks routed into setListenerAction and reacts to the
 * contact editor through ContactReviseListener.
 */
@SuppressLint("DefaultLocale")
public class OrderActivity extends BaseActivity implements ContactReviseActivity.ContactReviseListener {

	@b private Button btn_create_order;
	private CheckBox cbtn_agreement, cbtn_agreement2;
 	private LinearLayout ll_riders;
 	@b private LinearLayout ll_contact;
 	@b private TextView tv_add_rider;
 	@b private TextView tv_add_rider_1;
 	@b private TextView tv_add_rider_2;
 	private TextView tv_end,tv_start,tv_price,tv_bus_start_time,tv_banci,tv_addschedule, 
 			tv_bus_type,tv_licheng,tv_contact_email,tv_contact_card;
 	private TextView tv_order_total,tv_addscheduletip,tv_getTicketWay,tv_getTicketbyLisence,tv_smsTickets;
	private EditText ed_contact_name, ed_contact_phone;
	@b private LinearLayout ll_xuzhi;
	@b private Button btn_xuzhi;
	private LinearLayout ll_addscheduletip;
	private LinearLayout ll_secure;
	private FrameLayout fl_mybus365;
	private ImageView iv_getTicketbysms,iv_getTicketbyLisence;
	
	@b private TextView tv_agreement;//汽车票委托预订协议
	@b private TextView tv_agreement2;//平安意外险说明
	/**
	 * Created on first use by showXuzhiDialog and reused after that, so repeated clicks never
	 * stack several dialogs.
	 */
	private Dialog myDialog = null; 
 	private ScrollView sv;
 	private View v_passengerline;
  	private WebScheduleVo webScheduleVo;
 	private String userName;
 	private String userID;
 	private OftenUseService passengerServer;
 	private OrderServer orderServer;
 	private LoadingDialogHelper progressDialog;
 	private PreferencesStore preferenceHandle;
	private VipUser user;
	/**
	 * Relative page paths; each is appended to CoachUrls.apiHost when its agreement link is
	 * tapped.
	 */
	private String busProtocolURL = "public/www/CoachNote.html";
	private String secureURL = "public/www/safeinsurance_explain.html";
	
	/**是否需要专项证件**/
	private String specialcertsupport = "";
	/**支持证件名称**/
	private String supportTicketName = "";
	
	@SuppressLint("NewApi") 
	@Override 
	public void init() {
		// The order of steps matters: fillScheduleInfo reads CoachState.webSchedule, resetForm
		// then empties the rider lists and the contact, and refreshContactInfo rebuilds the
		// contact last. Any exception is caught and printed, which leaves the screen partly set
		// up.
		try{
			setTitleBarIcons(getString(R.string.title_create_order),R.drawable.back,0);
			// Extras are copied only when present, so a missing extra keeps the "" default rather
			// than null.
			if (getIntent().getStringExtra("specialcertsupport") != null) {
				specialcertsupport = getIntent().getStringExtra("specialcertsupport");
			}
			if (getIntent().getStringExtra("supportTicketName") != null) {
				 supportTicketName = getIntent().getStringExtra("supportTicketName");
			}
			orderServer = new OrderServer();
			progressDialog = new LoadingDialogHelper(OrderActivity.this, orderServer);
			passengerServer = new OftenUseService();
			preferenceHandle = MyApplication.initDbHelper();
			// A signed-in user has saved riders loaded for the add-rider flow; otherwise the login
			// fragment is shown, and setMsg handles the reload once login reports back.
			if(CoachState.isLoaded){	
				user = preferenceHandle.a(VipUser.class);
				loadOftenUsers(user.getUserid());
			}else{
				showLoginFragment();
			}

			ed_contact_name.setHintTextColor(getResources().getColor(R.color.bse));
			ed_contact_phone.setHintTextColor(getResources().getColor(R.color.bse));
			tv_contact_email.setHintTextColor(getResources().getColor(R.color.bse));
			sv.setOverScrollMode(View.OVER_SCROLL_NEVER);
			//在api11以上的手机手动关闭硬件加速
			if (Build.VERSION.SDK_INT > 11) {
				fl_mybus365.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				ll_riders.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			
			if("2".equals(CoachState.selectedCity) ){
				//默认短信取票的图片和字体颜色
				iv_getTicketbysms.setBackgroundResource(R.drawable.smtype);//取票方式图片
				tv_smsTickets.setTextColor(Color.BLACK);//字体颜色为BLACK
				//默认证件取票的图片和字体颜色
				iv_getTicketbyLisence.setBackgroundResource(R.drawable.lisencecard); //证件图片
				tv_getTicketbyLisence.setTextColor(Color.BLACK);//字体颜色为BLACK
			}else if("1".equals(CoachState.selectedCity) || "4".equals(CoachState.selectedCity) ||"3".equals(CoachState.selectedCity)){
				//默认短信取票的图片和字体颜色
				iv_getTicketbysms.setBackgroundResource(R.drawable.smtype);//取票方式图片
				tv_smsTickets.setTextColor(Color.BLACK);//字体颜色为BLACK
			}
			
			fillScheduleInfo();
			//专线取票方式修改  SessionId = 3 表示专线
			if("3".equals(CoachState.sessionId)){
				tv_getTicketWay.setText("乘车凭证：");
				btn_xuzhi.setText(getString(R.string.btn_order_xuzhi_specialline));//专线购票须知
				tv_getTicketbyLisence.setText("身份证");
				tv_smsTickets.setText("短信");
			}
			
			//隐藏软键盘
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			resetForm();
			
			refreshContactInfo();  
		}catch(Exception e){
			e.printStackTrace();
		}
	} 
	
	@Override
	public void setMsg(Object obj,int msgId) {
		super.setMsg(obj, msgId);
		// For message ids 50 and 51 it reloads the stored user, that user's saved riders and the
		// contact. refreshContactInfo replaces any contact typed so far with the user's own name
		// and phone.
		if(msgId==51||msgId==50){
			user = preferenceHandle.a(VipUser.class);
			userName = user.getUserid();
			userID = user.getUsername();
			loadOftenUsers(user.getUserid());
			refreshContactInfo();
		} 
	}
	
 	/**
 	 * 初始化联系人信息
 	 * */
	private void refreshContactInfo() { 
		// Always starts from a fresh contact object, so the email and ID number from an earlier
		// contact are dropped as well as the name and phone.
		CoachState.contactPerson = new OrderContactPerson();//清空上次联系人
		user = preferenceHandle.a(VipUser.class);
		if(CoachState.isLoaded){
			userName = user.getUsername();
			userID = user.getUserid();
			// Clears the saved-rider cache. Only the onResult of loadOftenUsers fills it again, so
			// openAddRider sees an empty cache until that result arrives.
			CoachState.oftenUseItems.clear();
			CoachState.contactPerson.setPassengername(user.getRealname() );
			CoachState.contactPerson.setPassengerphone(user.getPhonenum());
		}else{
			userName = "";
			userID = "";
		} 
		
		// With no signed-in user the new contact is empty, and both fields are cleared through
		// nullToEmpty.
		ed_contact_name.setText(nullToEmpty(CoachState.contactPerson.getPassengername()));
		ed_contact_phone.setText(nullToEmpty(CoachState.contactPerson.getPassengerphone()));
	}
	
	/**
	 * 乘车人直接填充联系人
	 * */
	private void autoFillContact(){
		//如果有乘车人为联系人自动赋值
		if(CoachState.oftenUseList.size() > 0){
			// Runs at the end of onResume. It fills the contact from the first rider only when
			// both fields are empty, so a contact that is partly typed is never overwritten.
			String name = ed_contact_name.getText().toString().trim();
			String phone = ed_contact_phone.getText().toString().trim();
			//联系人姓名和联系人手机号都为空时使用第一位乘车人信息为联系人
			if( StringUtils.isEmpty( name ) && StringUtils.isEmpty(phone)){
				OftenUse oftenUse = CoachState.oftenUseList.get(0);
				//联系人基本信息
				CoachState.contactPerson = new OrderContactPerson();
				CoachState.contactPerson.setPassengername(nullToEmpty(oftenUse.getName()));
				CoachState.contactPerson.setPassengerphone(nullToEmpty(oftenUse.getMobile()));
				//刷新联系人信息
				if(StringUtils.isBlank(ed_contact_name.getText().toString())){
					ed_contact_name.setText(nullToEmpty(oftenUse.getName()));
				}
				if(StringUtils.isBlank(ed_contact_phone.getText().toString())){
					ed_contact_phone.setText(nullToEmpty(oftenUse.getMobile()));
				}				
			}
		}
	}
	
	// 填充ScheduleInfo
	private void fillScheduleInfo() {
		// Reads the shared schedule with no null check. onResume handles a missing schedule by
		// finishing the activity, but init reaches this line first.
		webScheduleVo = CoachState.webSchedule;
		tv_start.setText(webScheduleVo.getDepartstation());
		tv_end.setText(webScheduleVo.getReachstation());
		tv_start.getPaint().setFakeBoldText(true);
		tv_end.getPaint().setFakeBoldText(true);
		tv_price.setText(Html.fromHtml(String.format("<html><body><font color=\"#Fb5615\">%1$s</font> <font color=\"#5b5b5b\">/张</font></body></html>", webScheduleVo.getDiscountprice())));
		
		String weekday = getWeekday(webScheduleVo.getDepartdate());
		// A schedule whose islineschedule is "1" is shown with its date and weekday only; every
		// other schedule also shows its departure time.
		if( "1".equals(webScheduleVo.getIslineschedule()) ){
			tv_bus_start_time.setText( formatString(R.string.tv_bus_start_time_liushui, webScheduleVo.getDepartdate(), weekday));
		}else {
			tv_bus_start_time.setText(formatString(R.string.tv_bus_start_time_, webScheduleVo.getDepartdate(), weekday, webScheduleVo.getDeparttime()));
 		}
		
		tv_banci.setText(formatString(R.string.tv_banci_, webScheduleVo.getCode()));
		tv_bus_type.setText(formatString(R.string.tv_order_bus_type_, webScheduleVo.getBustype()));
		String str = webScheduleVo.getRundistance();
		// The literal text "null" is treated like an empty distance and shown as "--".
		if (TextUtils.isEmpty(str)||"null".equals(str)) { 
			str = "--";  
		} 
		tv_licheng.setText(formatString(R.string.tv_licheng_,str ));
		
		// Called here while riders may still be left in CoachState from an earlier order;
		// resetForm clears them right after, and onResume computes the total again.
		refreshTotalPrice();
		
		if("1".equals(webScheduleVo.isaddschedule)){
			tv_addschedule.setVisibility(View.VISIBLE);
		}else{
			tv_addschedule.setVisibility(View.GONE); 
		}
		if(!StringUtils.isEmpty(webScheduleVo.getIsaddrefundmsg())){
			tv_addscheduletip.setText( webScheduleVo.getIsaddrefundmsg() ); 
			ll_addscheduletip.setVisibility(View.VISIBLE);
		}else{
			ll_addscheduletip.setVisibility(View.GONE);
		}	
	}
 
	public void hideSoftKeyboard() {
		//隐藏系统软键盘
		final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		final View focusedView = getCurrentFocus();
		// Does nothing when no view holds focus, because the window token comes from the focused
		// view.
		if(focusedView != null){
			inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(),0);
		}
	}
	/**
	 * Set by refreshTotalPrice just before showTotalPrice reads it, so showTotalPrice must only be
	 * called after refreshTotalPrice.
	 */
	private String myHtml; 
	/***
	 * 计算订单总金额
	 */
	private void refreshTotalPrice() {
		// Both prices are parsed from strings; Float.valueOf throws NumberFormatException for text
		// that is not a number, and the stored premium defaults to "0.00".
		String ticketPrice = webScheduleVo.getDiscountprice();// 经过优惠后的单价

		String prefce = preferenceHandle.getString("premium","0.00");
		Float premiumPrice = Float.valueOf(prefce);//保险单价
 
		float totalPrice = 0;
		float totalInsurance = 0;
		float totalTicketPrice = Float.valueOf(ticketPrice);

		// Each rider adds one ticket price plus the premium times that rider's premium count. With
		// a price of 30.00, a premium of 5.00 and two riders with counts "1" and "0", the
		// insurance total is 5 and the overall total is 35 + 30 = 65, shown as "65.00".
		for (OftenUse oftenUse : CoachState.oftenUseList) {
			// Integer.valueOf throws NumberFormatException when a rider's premium count is not a
			// whole number.
			float rowinsurance = premiumPrice * Integer.valueOf(oftenUse.getPremiumcount());
			totalInsurance += rowinsurance;
			totalPrice += rowinsurance+totalTicketPrice;
		}
		DecimalFormat decimalFormat = new DecimalFormat("0.00");		
		myHtml = "<html><body><font color=\"#27292b\"></font> <font color=\"#Fb5615\">%1$s</font> <font color=\"#27292b\"> </font></body></html>"; 
		// With no riders the loop adds nothing, so the total is 0 and "0.00" is shown.
		if (0 == totalPrice) {
			showTotalPrice("0.00","0.00"); 
		} else if (0 == totalInsurance && 0 != totalPrice) {
			showTotalPrice(decimalFormat.format(totalPrice),"0.00"); 
		} else {
			showTotalPrice(decimalFormat.format(totalPrice), decimalFormat.format(totalInsurance));
		} 
	}
	
	public void showTotalPrice(String total, String insurance){ 
		// Only the total is put into the HTML template; the insurance argument is not shown.
		tv_order_total.setText(Html.fromHtml(String.format(myHtml, total)));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//刷新数据
		if(webScheduleVo == null){
			if(CoachState.webSchedule == null){
				finish();
				return;
			}else{
				webScheduleVo = CoachState.webSchedule;
			}
		}
		//清空ll_riders布局
		ll_riders.removeAllViews();
		if(CoachState.oftenUseList.size()>0){
			v_passengerline.setVisibility(View.VISIBLE);
		}else{
			v_passengerline.setVisibility(View.GONE);
		}
		
		for (int i = 0; i < CoachState.oftenUseList.size(); i++) {
			OftenUse theItem = CoachState.oftenUseList.get(i);
			View v = getLayoutInflater().inflate(R.layout.order_rider_item, null);
			
			View view = v.findViewById(R.id.rl_rider);
			view.setOnClickListener(this);
			final ImageButton imgBtn_del = (ImageButton)view.findViewById(R.id.btn_del);
			imgBtn_del.setOnClickListener(this);
			final ImageButton imgBtn_del_wait = (ImageButton)view.findViewById(R.id.btn_del_wait);
			imgBtn_del_wait.setOnClickListener(this);
			// The tag is the rider's list position at build time. The delete and edit handlers
			// find a row by this tag, not by assuming it is still at position i.
			v.setTag(i);
			fillRiderView(theItem, view);
			ll_riders.addView(v);
		}
		
		refreshTotalPrice();
		
		// The contact as kept in CoachState (saved in onPause, or edited in ContactReviseActivity).
		ed_contact_name.setText(nullToEmpty(CoachState.contactPerson.getPassengername()));
		ed_contact_phone.setText(nullToEmpty(CoachState.contactPerson.getPassengerphone()));
		tv_contact_card.setText(nullToEmpty(CoachState.contactPerson.getPassengerIdnum()));
		tv_contact_email.setText(nullToEmpty(CoachState.contactPerson.getPassengeremail()));
		// Runs after the fields are loaded from CoachState, so a stored contact wins over the
		// first-rider default.
		autoFillContact();
		
		// Makes the contact block focusable, so focus can rest there and not jump into one of the
		// contact EditTexts.
		ll_contact.setFocusableInTouchMode(true);
		ll_contact.setFocusable(true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The typed contact is kept while another screen (riders, contact editor) is in front.
		CoachState.contactPerson.setPassengername(ed_contact_name.getText().toString());
		CoachState.contactPerson.setPassengerphone(ed_contact_phone.getText().toString());
	}
	
	private void fillRiderView(OftenUse oftenUse, View view) {
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_cardid = (TextView) view.findViewById(R.id.tv_card_id);
		TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		TextView tv_shenfz = (TextView) view.findViewById(R.id.shenfz);

		// A card type with no card number leaves the label as the layout set it; only the two
		// branches here change it.
		if(oftenUse.getCardtypeval() == null || "".equals(oftenUse.getCardtypeval())){
			tv_shenfz.setTextColor(getResources().getColor(R.color.gray_text));
			tv_shenfz.setText("无证件：");
		} 
		else if(oftenUse.getCardid() != null && !"".equals(oftenUse.getCardid())){
			tv_shenfz.setTextColor(getResources().getColor(R.color.select_car_gray));
			tv_shenfz.setText(oftenUse.getCardtypeval()+":");
		}
		
		// The filled insurance icon needs both a premium count of "1" for this rider and an order
		// status of "1"; in every other case the plain icon is shown.
		if( "1".equals(oftenUse.getPremiumcount()) && "1".equals(CoachState.orderStatus)){
			tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.append_bao_true, 0);
		}else {
			tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.append_bao, 0);
		} 
		
		if(oftenUse.getName() == null || "".equals(oftenUse.getName())){
			tv_name.setTextColor(getResources().getColor(R.color.gray_text));
			tv_name.setText("添加姓名");
		}else{
			tv_name.setTextColor(getResources().getColor(R.color.select_car_gray));
			tv_name.setText(oftenUse.getName());
		}
		
		if(oftenUse.getMobile() == null || "".equals(oftenUse.getMobile())){
			tv_phone.setTextColor(getResources().getColor(R.color.gray_text));
			tv_phone.setText("添加手机号");
		}else if(oftenUse.getMobile() != null && !"".equals(oftenUse.getMobile())){
			tv_phone.setTextColor(getResources().getColor(R.color.select_car_gray));
			tv_phone.setText(oftenUse.getMobile());
		}
		
		// An empty card number only greys the text and does not overwrite it, so the row keeps
		// whatever text the layout holds.
		if(oftenUse.getCardid() == null || "".equals(oftenUse.getCardid())){
			tv_cardid.setTextColor(getResources().getColor(R.color.gray_text));
		}else if(oftenUse.getCardid() != null && !"".equals(oftenUse.getCardid())){
			tv_cardid.setTextColor(getResources().getColor(R.color.select_car_gray));
			tv_cardid.setText(oftenUse.getCardid());
		}
	}
	
	@Override 
	public void setListenerAction(View v) {
		 
		switch(v.getId()){
		// Sends the current contact as a list in the fixed order name, ID number, phone, email
		// under "melist"; the contact editor reads it by position.
		case R.id.ll_contact://手动修改联系人信息
			Intent i  = new Intent();
			i.setClass(this, ContactReviseActivity.class);  
			String email = tv_contact_email.getText().toString();
			String contact_card = tv_contact_card.getText().toString();
			String ed_contact_name = this.ed_contact_name.getText().toString();
			String ed_contact_phone = this.ed_contact_phone.getText().toString();
			ArrayList<String> meList = new ArrayList<String>();
			meList.add(ed_contact_name);
			meList.add(contact_card);
			meList.add(ed_contact_phone);
			meList.add(email);
			i.putStringArrayListExtra("melist", meList);
			startActivity(i); 
			break;
		case R.id.btn_xuzhi://购票须知
			showXuzhiDialog();
			break;
		case R.id.btn_del_wait:
			// Matches the tag on the button's parent against each row's tag and swaps the wait
			// icon for the delete button on the matching row. Nothing is removed until btn_del is
			// tapped.
			View parent1 = (View) v.getParent(); 
			for (int i1 = 0; i1 < ll_riders.getChildCount(); i1++) {
				int tag = (Integer) ll_riders.getChildAt(i1).getTag(); 
				if(tag == (Integer)parent1.getTag()){
					ll_riders.getChildAt(i1).findViewById(R.id.btn_del_wait).setVisibility(View.GONE);
					ll_riders.getChildAt(i1).findViewById(R.id.btn_del).setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.btn_create_order:
			hideSoftKeyboard();
			boolean boolean_agreement = cbtn_agreement.isChecked();
			// The insurance choice is read only when the insurance block is visible. Otherwise
			// getinsure keeps its earlier value, which starts at 0.
			if(ll_secure.getVisibility() == View.VISIBLE){
				boolean boolean_agreement2 = cbtn_agreement2.isChecked();
				getinsure = boolean_agreement2?1:0;
			}
			if(boolean_agreement){
				com.b.a.b.a(this, "btn_order_forother");//统计
				checkAndSubmit();
			}else{
				MyApplication.showToast("请同意《汽车票委托预订协议》");
			} 
			break;
		case R.id.btn_del: 
			// The tag lookup turns the clicked row into its current position. Removing from the
			// list and from the layout at that same position keeps the two aligned, even though
			// the other rows keep their old tags until onResume rebuilds them.
			int index = -1;
			View parent = (View) v.getParent(); 
			for (int i1 = 0; i1 < ll_riders.getChildCount(); i1++) {
				int tag = (Integer) ll_riders.getChildAt(i1).getTag(); 
				if(tag == (Integer)parent.getTag()){
					index = i1;
					break;
				}
			}
			// If no row matches, nothing is removed, but the total is still recalculated.
			if( index >= 0){
				CoachState.oftenUseList.remove(index);
				ll_riders.removeViewAt(index);
			} 
			refreshTotalPrice();  
			break;
		case R.id.tv_add_rider:
			openAddRider();
			break;
		case R.id.tv_add_rider_1:
			openAddRider();
			break;
		case R.id.tv_add_rider_2:
			openAddRider();
			break;
		case R.id.ll_xuzhi: 
			// Tapping the collapsed notice block hides it and sets the notice button to show the
			// down-arrow icon.
			setXuzhiIcon(R.drawable.down_jietou);
			v.setVisibility(View.GONE);
			break;
		case R.id.tv_agreement://汽车票委托预订协议
			Intent intent = new Intent();
			intent.setClass(this, WebBrowseActivity.class);
 			String  NovaBase = CoachUrls.apiHost;
			String titleText = getResources().getString(R.string.title_bus_protocol);
			String  urlText  = NovaBase +busProtocolURL;  	 
			intent.putExtra("title", titleText);
			intent.putExtra("url", urlText);
			startActivity(intent);
			break;
		case R.id.tv_agreement2://平安意外险说明
			Intent intent2 = new Intent();
			intent2.setClass(this, WebBrowseActivity.class);
 			String  NovaBase2 = CoachUrls.apiHost;
			String titleText2 = "平安意外险说明";
			String  urlText2  = NovaBase2 +secureURL;  	 
			intent2.putExtra("title", titleText2);
			intent2.putExtra("url", urlText2);
			startActivity(intent2);
			break;
		case R.id.rl_rider: 
			// Finds the rider at the clicked row's position and opens the rider editor with that
			// position as "rider" and its card type as "cardtypeid". The editor therefore depends
			// on the position in CoachState.oftenUseList.
			int index2 = -1; 
			String cardType = ""; 
			for (int i1 = 0; i1 < ll_riders.getChildCount(); i1++) {
				int tag = (Integer) ll_riders.getChildAt(i1).getTag(); 
				if(tag == (Integer)v.getTag()){
					cardType = CoachState.oftenUseList.get(i1).getCardtype();
					index2 = i1;
					break;
				}
			}
			if( index2 >= 0){
				Intent intent3 = new Intent();
				intent3.setClass(OrderActivity.this, UpdateRiderActivity.class);
				intent3.putExtra("from", "OrderActivity");
				intent3.putExtra("cardtypeid", cardType); 
				intent3.putExtra("rider", index2); 
				startActivity(intent3);
			} 
			break;
		}
	}
	
	/***
	 * 设置购票须知按钮图标
	 */
	public void setXuzhiIcon(int drawable){
		Drawable xuzhi = getResources().getDrawable(drawable);
		// setCompoundDrawables draws nothing unless bounds are set, so the bounds come from the
		// drawable's minimum size.
		xuzhi.setBounds(0, 0, xuzhi.getMinimumWidth(), xuzhi.getMinimumHeight());
		btn_xuzhi.setCompoundDrawables(null, null, xuzhi, null);
	}
	
	private void checkAndSubmit() {
		// The typed contact is copied into CoachState before checks run, so the request sends
		// exactly what is on screen.
		CoachState.contactPerson.setPassengername(ed_contact_name.getText().toString());
		CoachState.contactPerson.setPassengerphone(ed_contact_phone.getText().toString());
		// Validation runs before premiums are cleared, so the insurance checks still see each
		// rider's premium state.
		boolean insuercehecke_IsFile = checkOrderInfo();
		if(insuercehecke_IsFile){
			// When the order status is not "1", every rider's premium state and count are set to
			// "0" before the order is sent, so no insurance is requested.
			if(!"1".equals(CoachState.orderStatus)){
				for(int j=0; j<CoachState.oftenUseList.size(); j++){
					CoachState.oftenUseList.get(j).setPremiumstate("0");
					CoachState.oftenUseList.get(j).setPremiumcount("0");
				}
			}
			createOrder();
		}
 	}
	
	/**
	 * 校验订单信息
	 */
	public boolean checkOrderInfo(){
		// Checks run in a fixed order and stop at the first failure, which shows exactly one
		// toast: riders present, contact name, contact phone, rider names, insured ID cards, then
		// duplicates, then insurance age.
		if(CoachState.oftenUseList.size() == 0){
			MyApplication.showToast("至少添加一位乘车人");
			return false;
		}  
		
		//验证联系人信息填写完整
		String contactName = ed_contact_name.getText().toString();
		String contactPhone = ed_contact_phone.getText().toString();
		// The literal text "null" is rejected just like an empty field.
		if(contactName == null || "".equals(contactName) || "null".equals(contactName)){
			MyApplication.showToast("订单联系人姓名不能为空!");
			return false;
		}
		if(contactPhone == null || "".equals(contactPhone) || "null".equals(contactPhone)){
			MyApplication.showToast("订单联系人手机号不能为空!");
			return false;
		}
		
		//检查乘车人姓名
		String checkRequireName = checkRiderNames();
		if(checkRequireName.length() > 0){ //错误返回
			MyApplication.showToast(checkRequireName);
			return false;
		}
		//检查身份证号
		String checkIdCard = checkIdCards();
		if(checkIdCard != null && checkIdCard.length() > 0){ //错误返回
			MyApplication.showToast(checkIdCard);
			return false;
		}
		boolean result = false;
		// When the selected city is "2", every rider needs a card number and duplicate card
		// numbers are checked. Every other city uses checkRiders, which checks names, phones and
		// duplicate rider entries.
		if("2".equals(CoachState.selectedCity)){
			//检查是否有重复的证件
			String repeat = checkDuplicateIds();
			if(repeat != null && repeat.length() > 0){
				MyApplication.showToast(repeat);
				return false;
			}else{
				result = true;
			}
		}else{
			result = checkRiders();
		}

		//购买保险时必须满足：乘车人至少有一个的年龄必须大于18周岁小于70周岁
		for(int i = 0; i < CoachState.oftenUseList.size(); i ++){
			if("1".equals(CoachState.oftenUseList.get(i).getPremiumstate())){
				if(!checkInsuranceAge()){
					MyApplication.showToast("购买保险时乘车人至少有一个的年龄必须大于18周岁小于70周岁!");
					return false;
				}
			}
		}
		return result;
	}
	
	/**
	 * 检查乘车人姓名
	 * */
	public String checkRiderNames(){
		// Returns the message for the first rider that fails, or "" when all pass. Each name is
		// checked for empty, spaces, digits, English length 4 to 30 and Chinese length 2 to 15, in
		// that order.
		String checkRequireName = "";
		for(int i =0;i <CoachState.oftenUseList.size(); i++){
			OftenUse oftenUse = CoachState.oftenUseList.get(i);
			String name = oftenUse.getName();
			if(oftenUse.getName() == null || oftenUse.getName().length() == 0){  
				checkRequireName = "乘车人姓名不能为空!";
				break;
			}
			if(NameValidator.containsSpace(name)){ 
				checkRequireName = "乘车人姓名不可以包含空格,请重新填写!";
				break;
			}
 			if(NameValidator.containsDigit(name)){ 
				checkRequireName = "乘车人姓名不可以包含数字,请重新填写!";
				break;
			}
 			if(NameValidator.isEnglishName(name) && (name.length() < 4 || name.length() > 30)){ 
				checkRequireName = "乘车人英文姓名4~30个英文!";
				break;
			}
 			if(NameValidator.isChineseName(name) && (name.length() < 2 || name.length() > 15)){ 
				checkRequireName = "乘车人中文姓名2~15个汉字!";
				break;
			}
		} 
		return checkRequireName;
	}
	
	/**
	 * 检查乘车人姓名、手机号及重复乘车人
	 * */
	public boolean checkRiders(){ 
		boolean result = false;
		for(int i =0;i <CoachState.oftenUseList.size(); i++){
			OftenUse oftenUse = CoachState.oftenUseList.get(i);
			// Only an exact empty string fails here; a null name or phone passes this check.
			if("".equals(oftenUse.getName()) || "".equals(oftenUse.getMobile())){
				MyApplication.showToast("乘车人用户名和手机号不能为空!");
				return result;
			}
			String name = oftenUse.getName();
 			if(NameValidator.containsSpace(name)){ 
 				MyApplication.showToast("乘车人姓名不可以包含空格,请重新填写!");
				return result;
			}
 			if(NameValidator.containsDigit(name)){ 
 				MyApplication.showToast("乘车人姓名不可以包含数字,请重新填写!");
				return result;
			}
 			if(NameValidator.isEnglishName(name) && (name.length() < 4 || name.length() > 30)){ 
 				MyApplication.showToast("乘车人英文姓名4~30个英文!");
				return result;
			}
 			if(NameValidator.isChineseName(name) && (name.length() < 2 || name.length() > 15)){ 
 				MyApplication.showToast("乘车人中文姓名2~15个汉字!");
				return result;
			}
			// contains is always true for an element taken from the list, so only the indexOf
			// check decides. indexOf returns the first element equal to this one, so in the list
			// [A, B, A'] with A' equal to A, i = 2 gives 0 and the duplicate toast is shown.
			if(CoachState.oftenUseList.contains(oftenUse)){
				int idx = CoachState.oftenUseList.indexOf(oftenUse);
				if( idx != i){
					MyApplication.showToast("乘车人用户名不能重复!");
					return result;
				}
			}
		}
		// result is never changed from false, so every failure returns false and a full pass
		// returns true.
		return !result;
	}
	
	/**每个投保乘车人身份证检查*/
	@SuppressLint("DefaultLocale")
	public String checkIdCards(){
		String result = "";
		for(int i =0;i <CoachState.oftenUseList.size(); i++){
			OftenUse oftenUse = CoachState.oftenUseList.get(i);
			// Only riders with premium state "1" need a card number, and it must pass
			// NameValidator.isIdCard. An empty or malformed card returns its own message at once.
			if("1".equals(oftenUse.getPremiumstate())){
				if(oftenUse.getCardid() == null || oftenUse.getCardid().length() == 0){
					return "乘车人身份证号码不能为空!";
				}else if(!NameValidator.isIdCard(oftenUse.getCardid())){
					return "乘车人的身份证号码格式不正确!";
				}
				// Compares against the other insured riders with a non-null id that differs from
				// this one. toUpperCase makes a trailing letter in the card number match either
				// case. The break leaves only the inner loop, so later riders are still checked,
				// and a later empty or malformed card returns its own message.
				for(int j =0;j <CoachState.oftenUseList.size(); j++){
					OftenUse oftenUser2 = CoachState.oftenUseList.get(j);
					if ("1".equals(oftenUser2.getPremiumstate()) && "1".equals(oftenUse.getPremiumstate())) {
						if (oftenUser2.getCardid() != null && oftenUser2.getCardid().length() > 0) {
							 if(oftenUse.getId() != null && oftenUser2.getId() != null && !StringUtils.isEqual(oftenUse.getId(), oftenUser2.getId())) {
 								if( StringUtils.isEqual(oftenUse.getCardid().toUpperCase(), oftenUser2.getCardid().toUpperCase()) ) {
									result = "乘车人不能有相同的身份证号!";
									break;
								}
							}
 						}
  					}
 				}
			}
		}
		return result;
	}
	
	/**检查乘车人身份证*/
	public String checkDuplicateIds(){
		String result = "";
		 
		for(int i =0;i <CoachState.oftenUseList.size(); i++){
			OftenUse oftenUse = CoachState.oftenUseList.get(i);
			// Unlike checkIdCards, every rider needs a card number here, whatever the insurance
			// choice.
			if(oftenUse.getCardid() == null || oftenUse.getCardid().length() == 0){
				result = "乘车人身份证号码不能为空!";
				break; 
			}
			for(int j =0;j <CoachState.oftenUseList.size(); j++){
				OftenUse oftenUser2 = CoachState.oftenUseList.get(j);
				if(oftenUser2.getCardid() == null || oftenUser2.getCardid().length() == 0){
					result = "乘车人身份证号码不能为空!";
					break; 
				}
				// Riders with the same id are treated as one person and skipped. For ids "a" and
				// "b" with cards "x1" and "X1", both upper-case to "X1", and the duplicate message
				// is returned.
				if (!StringUtils.isEqual(oftenUse.getId(), oftenUser2.getId())) {
					if(StringUtils.isEqual(oftenUse.getCardid().toUpperCase(), oftenUser2.getCardid().toUpperCase())){
						result = "乘车人不能有相同的身份证号!";
						break;
					}
				}
			} 
		}
		return result;
	}
	
	/**获取保险的时候判断是否可以付保费
	 * 功能：购买保险时乘车人至少有一个的年龄必须大于18周岁小于70周岁
	*/
	public boolean checkInsuranceAge(){	
		boolean isTrue = false;
		for(int i = 0 ; i < CoachState.oftenUseList.size(); i ++ ){
			OftenUse  oftenUse = CoachState.oftenUseList.get(i);
			// Returns true at the first rider with a card number whose age from NameValidator is
			// between 18 and 70 inclusive; riders without a card number are skipped. For ages 10
			// and 35 the second rider makes it true.
			if(oftenUse.getCardid() != null	&& oftenUse.getCardid().length()>0){
				int age = NameValidator.getAgeByIdCard(oftenUse.getCardid());
				 if(age >= 18 && age <= 70){
					 isTrue = true;
					 return isTrue;
				 }  
			}
		} 
		return isTrue;
	}
	
	private void createOrder() {
		// Points the loading dialog at this service before the request, so the dialog belongs to
		// the call now in progress.
		progressDialog.setListener(orderServer);
 		orderServer.createNetOrder(userName,userID, webScheduleVo.getId(), 
				webScheduleVo.getCenterscheduleplanid(), webScheduleVo.getSeattype(), CoachState.oftenUseList, CoachState.contactPerson,
				CoachState.cityMessage.getUrl(),CoachState.cityMessage.getIP(),  MyApplication.macAddress,new TypedHandler() {
					@Override
					protected void onResult(Object json) { 
						handleCheckResult((String) json); 
					}

					protected void handleCheckResult(String v) {
						// Any result other than the exact string "false" moves on to confirmOrder;
						// "false" stops the flow with no message.
						if(!"false".equals(v)){
 							confirmOrder();
						} 
					}
					
					@Override
					protected void onStringResult(String v) {
						MyApplication.showToast("检查订单异常:"+v);
					}

 					@Override
					protected void onDataMessage(String error) {
						try {
							progressDialog.dismiss(error);
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}

					@Override
					protected void onStatusMessage(String error) {//加载中
 						progressDialog.show(error);
					}
					@Override
					protected void onOtherMessage(Message msg) {
					}
				}); 
	}
	
	private int getinsure;
	
 	private void confirmOrder() { 
 		// getinsure goes first in the call and is 1 only when the insurance box was checked while
 		// the insurance block was visible.
 		orderServer.createInsuredOrder(getinsure,userName, userID, webScheduleVo.getId(), webScheduleVo.getCenterscheduleplanid(), 
 				webScheduleVo.getSeattype(), CoachState.oftenUseList, CoachState.contactPerson,MyApplication.getClientInfoJson(), new TypedHandler<Orders>() {
					
					@Override
					protected void onStatusMessage(String error) {
 						progressDialog.show(error);
					}
					
					@Override
					protected void onDataMessage(String error) {
						try {
							progressDialog.dismiss(error);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					protected void onResult(Orders orders) {
						gotoPay(orders); 
						// Runs after gotoPay has only started loading pay ways, so the flag is
						// cleared before the pay screen opens.
						CoachState.orderPending = false;
					}
					
					@Override
					protected void onStringResult(String v) {
						MyApplication.showToast(v);
					}

					@Override
					protected void onOtherMessage(Message msg) {
						
					}
				});
	} 
	
	private void gotoPay(final Orders orders) {
		OrderPayService payservice = new OrderPayService();
		// The loading dialog now follows the payment service instead of orderServer.
		progressDialog.setListener(payservice);
		payservice.loadPayWays(new TypedHandler<ArrayList<WayOfPay>>() {

			@Override
			protected void onStatusMessage(String error) {
 				progressDialog.show(error);
			}

			@Override
			protected void onDataMessage(String error) {
				try {
					progressDialog.dismiss(error);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onResult(ArrayList<WayOfPay> result) {
				// The riders are cleared only once pay ways load, so a failed load keeps them for
				// another try.
				CoachState.oftenUseList.clear();
 				final Intent intent = new Intent(OrderActivity.this, PayActivity.class);
				intent.putExtra("Orders", orders);
 				intent.putExtra("WayOfPaylist", result);
				startActivity(intent);
				// This screen closes after starting PayActivity, so back from payment does not
				// return to a finished order form.
				finish();
			} 
			@Override protected void onStringResult(String v) { }
			@Override protected void onOtherMessage(Message msg) { }
		});

	}
 	
 	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back finishes the screen at once unless the title is "申请订单"; with that title, the
		// default key handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(!"申请订单".equals(this.getTitle())){
				finish();
				return false; 
			}
  		}
		
		return super.onKeyDown(keyCode, event); 
	}
	
	/**通过时间获取星期*/
	private String getWeekday(String dateStr) {
		String mWay = "星期";
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus one gives an index into
		// this array. Wednesday is 4, index 3, giving "星期三".
		final String[] days = { "天", "一", "二", "三", "四", "五", "六" };
		final String dateFormat = "yyyy-MM-dd";
		SimpleDateFormat format = new SimpleDateFormat(dateFormat);
		final Calendar cl = Calendar.getInstance();
		// If the date cannot be parsed, the calendar keeps the current time, and today's weekday
		// is returned.
		try {
			cl.setTime(format.parse(dateStr));
		} catch (Exception e) {
			e.printStackTrace();			
		}
		int dayLock = cl.get(Calendar.DAY_OF_WEEK) - 1;
		if (dayLock < 0) {
			dayLock = 0;
		} 
		mWay += days[dayLock];
		return mWay;
	}
	
	/**购票须知  dialog*/
	private void showXuzhiDialog() {
		if(myDialog == null){ 
			myDialog = new AlertDialog.Builder(this).create();
		} 
		Display display =getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		
		int height = display.getHeight();
 	  
		// The layout is set after show(), so it replaces the content the AlertDialog installs when
		// first shown. It is set again on each call, so the close listener is attached again too.
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.orderrule);
		// Sizes the dialog window to the full display width and height.
		WindowManager.LayoutParams attributes = myDialog.getWindow().getAttributes();
		attributes.height = height;
		attributes.width = width;
		myDialog.getWindow().setAttributes(attributes);
 
		// Fills the fourth rule with CoachState.gridIndex and CoachState.hourOfDay as its format
		// arguments.
		String text = getString(R.string.tv_order_xuzhi_4,CoachState.gridIndex,CoachState.hourOfDay);
		TextView tv_rule_4 = (TextView) myDialog.getWindow().findViewById(R.id.tv_rule_4);
		tv_rule_4.setText(text);
		
		myDialog.getWindow().findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
	}
	
	/**打开添加乘车人界面*/
	private void openAddRider(){
		// When the signed-in user has saved riders, the picker opens; otherwise the screen for
		// entering a new rider opens, marked as coming from this activity.
		if(CoachState.oftenUseItems.size() > 0){
			//直接打开选择用户列表
			Intent intent = new Intent(this, AddRiderActivity.class);
			//需要专项证件
			if (StringUtils.isNotEmpty(specialcertsupport) ) {
				intent.putExtra("specialcertsupport", specialcertsupport);
			}
			//支持证件名称
			if (StringUtils.isNotEmpty(supportTicketName)) {
				intent.putExtra("supportTicketName", supportTicketName);
			}
			startActivity(intent);
		}else{
			Intent intent = new Intent(OrderActivity.this, AppendRiderActivity.class);
			intent.putExtra("from", "OrderActivity");
			//需要专项证件
			if (StringUtils.isNotEmpty(specialcertsupport)) {
				intent.putExtra("specialcertsupport", specialcertsupport);
			}
			//支持证件名称
			if (StringUtils.isNotEmpty(supportTicketName)) {
				intent.putExtra("supportTicketName", supportTicketName);
			}
			startActivity(intent);
		}
	}
	
	/**刷新常用联系人列表数据*/
	private void loadOftenUsers(String user_id) {
		// Passes the user id with the fixed arguments "1" and "100"; the reply replaces the
		// saved-rider cache.
		passengerServer.loadOftenUses(user_id, "1", "100", new TypedHandler<OftenUseChange>() {
			@Override
			protected void onResult(OftenUseChange result) {
				// The cache is cleared before filling, so a null result or null list leaves it
				// empty and not stale.
				CoachState.oftenUseItems.clear();
				if(result != null && result.getOftenUses() != null){
					CoachState.oftenUseItems.addAll(result.getOftenUses());
				}
				if(result != null){
					preferenceHandle.a(CoachParamKeys.cardTypeListKey, new Gson().toJson(result.getCardTypeLists()));
				}
			}
			
			@Override
			protected void onStringResult(String v) {
				MyApplication.showToast(v);
			}

			@Override
			protected void onDataMessage(String error) {
				try {
					progressDialog.dismiss(error);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}

			@Override
			protected void onStatusMessage(String error) {
 				progressDialog.show(error);
			}
			@Override
			protected void onOtherMessage(Message msg) { }
		});
	}
	
	/**
	 * 重置表单
	 * */
	private void resetForm(){ 
		ed_contact_name.setText(""); 
		ed_contact_phone.setText("");

 		// Clears both the chosen riders and the saved-rider cache and replaces the contact object,
 		// so nothing from an earlier order carries over.
 		CoachState.oftenUseList.clear(); 
		CoachState.oftenUseItems.clear();
		
		CoachState.contactPerson = new OrderContactPerson();
	}

  
}

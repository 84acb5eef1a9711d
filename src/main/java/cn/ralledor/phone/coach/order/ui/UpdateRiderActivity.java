/*
 * Lets the user edit one saved rider (name, phone, ID number, ID type and insurance choice) taken
 * from one of two shared lists in CoachState. init reads the list index and the origin ("from")
 * from the Intent, copies that list entry into a working OftenUse and fills the form. The order
 * status and the rider's premiumcount set the insurance switch. On confirm, validateForm checks
 * the fields and looks for duplicates in CoachState.oftenUseList. saveRider then either sends the
 * update through OftenUseService, with updataHandler writing the result into both lists, or, when
 * CoachState.isLoaded is false, writes both lists at once and finishes.
 */
package cn.ralledor.phone.coach.order.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.tool.NameValidator;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.Logger;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.app.view.UISwitchButton;
import cn.ralledor.phone.app.view.actionsheet.ActionSheet;
import cn.ralledor.phone.coach.config.CoachParamKeys;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.order.api.OftenUseService;
import cn.ralledor.phone.coach.order.bean.CardTypeList;
import cn.ralledor.phone.coach.order.bean.OftenUse;
import cn.ralledor.phone.net.EntityDao;
import cn.ralledor.phone.net.PreferencesStore;
import cn.ralledor.phone.user.bean.VipUser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ta.a.b;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 修改乘车人
 */
@SuppressLint("DefaultLocale")
public class UpdateRiderActivity extends BaseActivity  implements CompoundButton.OnCheckedChangeListener,ActionSheet.OnItemSelectListener {

	@b
	private Button btn_cance;
	@b
	private Button btn_ok;
	private EditText et_name;
	// 身份证号码
	private EditText et_card_num;
	private OftenUseService server;
	/**
	 * Index into the list chosen by from; it defaults to 0 when the Intent has no "rider" extra.
	 */
	private int pos = 0;
	private PreferencesStore config;
	private EntityDao<OftenUse> sqliteHanler;
	/**
	 * Holds "1" or "0" to mirror the insurance switch; saveRider writes it into the rider only for
	 * the OrderActivity origin when the order status is not "0".
	 */
	private String premiumcount="1";
	private String from;
	private TextView fg_edit_title;
	private LoadingDialogHelper dialog;
	/**
	 * Working copy that the form edits; the lists only receive new copies of it, so cancelling
	 * leaves them unchanged.
	 */
	private OftenUse oftenUse ;
	UISwitchButton switchButton;
	private TextView tv_youhuiquanjine;
	private TextView tv_bukegou;
	private VipUser user;
	private LinearLayout ll_baoxian_price;
	private LinearLayout ll1;
	private EditText et_phone;
	private LinearLayout linear_baoxian;
	/**
	 * init replaces this with the Intent's "cardtypeid" extra and onSelect replaces it again;
	 * saveRider stores it as the rider's card type.
	 */
	private String cardtypeid="1";
	@b
	private TextView tv_cert_type_sel;//证件类型选择
	protected ActionSheet cardTypeSheet;//证件类型选择
	private long oldTime;
	/**
	 * Gets OftenUseService callbacks for an update: status messages show the loading dialog, data
	 * messages dismiss it, and string results are shown as toasts.
	 */
	private TypedHandler<String> updataHandler = new TypedHandler<String>(){
		// 更改保存成功以后,才保存
		@Override
		protected void onResult(String result) {
			handleUpdateResult(result);	
		}

		// Replaces the entry at pos in the origin list, then finds the same rider by id in the
		// other list and replaces it too, so both lists stay in step. Each slot gets its own new
		// OftenUse, so later changes to oftenUse do not reach them. The result text itself is not
		// used.
		protected void handleUpdateResult(String result) {
			if ("OrderActivity".equals(from)) {
				CoachState.oftenUseList.set(pos, new OftenUse(oftenUse));
				if (indexOfRider(CoachState.oftenUseItems, oftenUse.getId()) != -1) {
					CoachState.oftenUseItems.set(indexOfRider(CoachState.oftenUseItems, oftenUse.getId()), new OftenUse(oftenUse));
				}
			}else if ("AddRiderAdppter".equals(from)) {
				CoachState.oftenUseItems.set(pos, new OftenUse(oftenUse));
				if (indexOfRider(CoachState.oftenUseList, oftenUse.getId()) != -1) {
					CoachState.oftenUseList.set(indexOfRider(CoachState.oftenUseList, oftenUse.getId()), new OftenUse(oftenUse));
				}
			}
			UpdateRiderActivity.this.finish();
		}

		@Override
		protected void onDataMessage(String data) {
			try {
				dialog.dismiss(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}

		@Override
		protected void onStringResult(String result) {
			MyApplication.showToast(result);
		
		}

		@Override
		protected void onStatusMessage(String data) {
			dialog.show(data);
	
		}

		@Override
		protected void onOtherMessage(Message msg) {
		
		}

	};

	/**
	 * On success, inserts the returned rider through sqliteHanler and closes the screen; the other
	 * callbacks only toast string results.
	 */
	private TypedHandler<OftenUse> addHandler = new TypedHandler<OftenUse>(){
		// 更改保存成功以后,才保存
		@Override
		protected void onResult(OftenUse result) {
			sqliteHanler.insert(result);
			UpdateRiderActivity.this.finish();
		}

		@Override
		protected void onDataMessage(String data) {
			
		
		}

		@Override
		protected void onStringResult(String result) {
			MyApplication.showToast(result);
		
		}

		@Override
		protected void onStatusMessage(String data) {
	
		}

		@Override
		protected void onOtherMessage(Message msg) {
		
		}

	};
	/**
	 * validateForm fills these three fields and validateCardNum reads card, so validateForm has to
	 * run first.
	 */
	private String name = "";
	private String card = "";
	private String phone = "";
	
	@Override
	public void init() {
		setTitleBarIcons("修改乘车人", R.drawable.back, 0);
		config = MyApplication.initDbHelper();
		// 证件号码使用数字键盘
		et_card_num.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		server = new OftenUseService();
		dialog = new LoadingDialogHelper(this, server);

		Intent intent = this.getIntent();
		pos = intent.getIntExtra("rider", 0);
		from = intent.getStringExtra("from");
		cardtypeid=getIntent().getStringExtra("cardtypeid");//证件类型id
		// The origin decides which shared list pos indexes; the insurance row is shown only for
		// the OrderActivity origin.
		if ("OrderActivity".equals(from)) {
		
			oftenUse = new OftenUse();
			copyOftenUse(CoachState.oftenUseList.get(pos));
			linear_baoxian.setVisibility(View.VISIBLE);
		
		}else if ("AddRiderAdppter".equals(from)) {
			oftenUse = new OftenUse();
			copyOftenUse(CoachState.oftenUseItems.get(pos));
			linear_baoxian.setVisibility(View.GONE);

		}
		if (oftenUse != null) {
			String name = blankIfEmpty(oftenUse.getName());
			et_name.setText(name);
			String phone = blankIfEmpty(oftenUse.getMobile());
			et_phone.setText(phone);
			String card = oftenUse.getCardid(); // 乘车人身份证号码
			et_card_num.setText(blankIfEmpty(card));
		}
		
		// The switch is looked up by view id when it is not yet set, before the status block below
		// uses it.
		if (switchButton==null) {
			switchButton=(UISwitchButton) findViewById(R.id.swb_xuanze);
		}
		
		// Status "0" hides the price and the switch and forces premiumcount to "0". Status "2"
		// shows them with the switch locked on. Any other status shows them and leaves the switch
		// enabled. The premium price comes from config, with "0.00" as the default.
		if ("0".equals(CoachState.orderStatus) ) { //下单前
			tv_bukegou.setVisibility(View.VISIBLE);
			ll_baoxian_price.setVisibility(View.GONE);
			switchButton.setVisibility(View.GONE);
			premiumcount="0";
		}else {
			tv_bukegou.setVisibility(View.GONE);
			switchButton.setVisibility(View.VISIBLE);
			ll_baoxian_price.setVisibility(View.VISIBLE);

			if ("2".equals(CoachState.orderStatus)) { //按钮不可选择
				switchButton.setEnabled(false);
				switchButton.setChecked(true);
				premiumcount="1";
			}
			String premium = config.getString("premium", "0.00");
			tv_youhuiquanjine.setText(StringUtils.formatPrice(premium));
		}
	
		// Runs after the order-status block, so the rider's stored premiumcount decides the final
		// switch state, except that status "2" keeps it on.
		if("2".equals(CoachState.orderStatus) || "1".equals(oftenUse.getPremiumcount())){
			switchButton.setChecked(true);
			premiumcount="1";
		}else {
			switchButton.setChecked(false);
			premiumcount="0";
		}
		// The listener is attached after the setChecked calls above, so those calls do not pass
		// through onCheckedChanged; that is why premiumcount is set by hand in each branch.
		switchButton.setOnCheckedChangeListener(this);
		sqliteHanler = new EntityDao<OftenUse>(OftenUse.class);
		user = config.a(VipUser.class);
		// 获取焦点
		et_name.requestFocus();
		//证件类型
		String cardtypelist = config.getString(CoachParamKeys.cardTypeListKey, "");
		// When no card type list is stored, init returns here and cardTypeSheet stays null, which
		// both click handlers check before showing it.
		if (StringUtils.isEmpty(cardtypelist)) { //证件类型列表为空
			return;
		}

		Gson gson = new Gson();
		Type type = new TypeToken<List<CardTypeList>>() {
		}.getType();
		// Gson parses the stored JSON into List<CardTypeList> through the TypeToken and replaces
		// the empty list the field starts with.
		cardTypeLists  = gson.fromJson(cardtypelist, type);
		if(StringUtils.isNotEmpty(oftenUse.getCardtypeval())){
			tv_cert_type_sel.setText(oftenUse.getCardtypeval());
		}

		cardTypeSheet = new ActionSheet(this).build()
				.setCancelable(true)
				.setCanceledOnTouchOutside(false);
		// Each type's display value serves as both label and tag, so onSelect receives the display
		// text.
		for (int i= 0; i<cardTypeLists.size(); i++) {
			cardTypeSheet.addItem(
					cardTypeLists.get(i).cardtypeval,
					cardTypeLists.get(i).cardtypeval,
					R.color.actionsheet_default,
					this);
		}
		
	}
	/**
	 * This field is initialised when the object is built, so onSelect loops over an empty list if
	 * init returned early.
	 */
	private  List<CardTypeList> cardTypeLists = new ArrayList<CardTypeList>();
	@Override
	public void onSelect(String tag) {
		// Maps the chosen display text back to its id. The loop has no break, so the last match
		// wins. If nothing matches, cardtypeid keeps its old value but the label still changes.
		for(int i=0;i<cardTypeLists.size();i++){
			if(tag.equals(cardTypeLists.get(i).getCardtypeval())){
				cardtypeid=cardTypeLists.get(i).getCardtypeid();
			}
		}
		tv_cert_type_sel.setText(tag);
	}

	/**
	 * Copies the fields one by one into the oftenUse that init has just created, so the list entry
	 * itself is never edited in place.
	 */
	private void copyOftenUse(OftenUse old){
		oftenUse.setCardid(old.getCardid());
		oftenUse.setCardtype(old.getCardtype());
		oftenUse.setCardtypeval(old.getCardtypeval());
		oftenUse.setEmail(old.getEmail());
		oftenUse.setFlag(old.getFlag());
		oftenUse.setId(old.getId());
		oftenUse.setMobile(old.getMobile());
		oftenUse.setName(old.getName());
		oftenUse.setPremiumcount(old.getPremiumcount());
		oftenUse.setPremiumstate(old.getPremiumstate());
		oftenUse.setTickettype(old.getTickettype());
		oftenUse.setVipid(old.getVipid());

	}

	@Override
	public void setListenerAction(View v) {
		// Handles the layout's own buttons; onClick sends any view it does not match here.
		switch (v.getId()) {
		case R.id.btn_ok: // 确定
			hideKeyboard();
			if (validateForm()) {
				saveRider(et_name.getText().toString(), et_card_num.getText()
						.toString(),et_phone.getText().toString());
			}
			break;
		case R.id.btn_cance: // 取消
			hideKeyboard();
			finish();
			break;
			case R.id.tv_cert_type_sel://证件类型选择
				if (cardTypeSheet != null) {
					cardTypeSheet.show();
				}
				break;
		}
	}

	@Override
	public void onClick(View view) {
		// Handles the title bar buttons; btn_right uses the same validate-then-save path as
		// btn_ok.
		switch (view.getId()) {
		case R.id.tv_cert_type_sel://证件类型选择
			if (cardTypeSheet != null) {
				cardTypeSheet.show();
			}
			break;
		case R.id.btn_right: // 确定
			hideKeyboard();
			if (validateForm()) {
				saveRider(et_name.getText().toString(), et_card_num.getText()
						.toString(),et_phone.getText().toString());
			}
			break;
		case R.id.btn_left: // 取消
			onLeftButtonClick(leftButton);
			Logger.fastLog("左面的按钮");
			break;
		default:
			setListenerAction(view);
			break;
		}
	}
	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * 验证乘车人有效性
	 */
	public boolean validateForm() {
		
		name = et_name.getText().toString(); // 乘车人姓名
		card = et_card_num.getText().toString(); // 乘车人身份证号码
		phone=et_phone.getText().toString();//乘车人手机号码
		// Checks run in order and stop at the first failure with a toast. For example, an empty
		// name fails before the phone is looked at.
		if (TextUtils.isEmpty(name)) { // 判断乘车人名字是否为空
			MyApplication.showToast("乘车人姓名不能为空!");
			et_name.requestFocus();
			return false;
		}
		if (NameValidator.containsSpace(name)) {
			MyApplication.showToast("乘车人姓名不可以包含空格,请重新填写!");
			et_name.setFocusable(true);
			return false;
		}
		if (NameValidator.containsDigit(name)) {
			MyApplication.showToast("乘车人姓名不可以包含数字,请重新填写!");
			et_name.setFocusable(true);
			return false;
		}
	
		// Length limits apply only to names the validator classes as English or Chinese. For
		// example, a two-character Chinese name passes and the English name "Bob" (3 letters)
		// fails.
		if (NameValidator.isEnglishName(name)) {
			if (name.length() < 4 || name.length() > 30) {
				MyApplication.showToast("乘车人英文姓名4~30个英文!");
				et_name.requestFocus();
				return false;
			}
		}
		if (NameValidator.isChineseName(name)) {
			if (name.length() < 2 || name.length() > 15) {
				MyApplication.showToast("乘车人中文姓名2~15个汉字!");
				et_name.requestFocus();
				return false;
			}	
		}
		if( phone==null||phone.length()==0 ){
			MyApplication.showToast("乘车人的手机号码不能为空!");
			et_phone.setFocusable(true);
			return false;
		}
		if(phone!=null&&phone.length()>0){ //手机号码判断
			if (NameValidator.containsSpace(phone)) {
				MyApplication.showToast("乘车人手机号不可以包含空格,请重新填写!");
				et_phone.setFocusable(true);
				return false;
			}
		}

		// validateCardNum reads the card field set above; an empty string means it passed.
		String msg = validateCardNum();
		if (msg != null && msg.length() > 0) {
			MyApplication.showToast(msg );
			return false;
		}
		// For city "2" the ID number is required and must not match, ignoring case, the ID of any
		// list entry that has a non-empty id; "11x" and "11X" count as equal. Otherwise the name
		// and phone pair must not both match another entry. The input is normalised but the stored
		// values are compared as they are. An entry with the same id as oftenUse is this rider and
		// does not count as a duplicate.
		if ("2".equals(CoachState.selectedCity)) {
			if( card==null||card.length()==0 ){
				MyApplication.showToast("乘车人身份证号码不能为空!");
				return false;
			}
			for (int i = 0; i< CoachState.oftenUseList.size();i++) {
				OftenUse item= CoachState.oftenUseList.get(i);
				if (item.getId()!=null&&item.getId().length()>0&&item.getCardid()!=null&&StringUtils.isEqual(card.toUpperCase(), item.getCardid().toUpperCase()) ) {
					if (!StringUtils.isEqual(item.getId(), oftenUse.getId())) {
						MyApplication.showToast("乘车人身份证号码不能重复!");
						return false;
					}


				}
			}
		}else {
			if( phone==null||phone.length()==0 ){
				MyApplication.showToast("乘车人手机号码不能为空!");
				return false;
			}

			for (int i = 0; i< CoachState.oftenUseList.size();i++) {
				OftenUse item= CoachState.oftenUseList.get(i);
				if (item.getId()!=null&&item.getId().length()>0 ) {
					if ( StringUtils.normalize(phone).equals(item.getMobile())&&StringUtils.normalize(name).equals(item.getName())) { //手机号相同并且姓名相同,有问题

						if (!StringUtils.isEqual(item.getId(), oftenUse.getId())) {
							MyApplication.showToast("乘车人姓名和手机号码不能同时重复!");
							return false;
						}
					}
				}
			}
		}

		// Only input that passes every check is copied into the working rider.
		oftenUse.setName(name);
		oftenUse.setMobile(phone);
		oftenUse.setCardid(card);
		return true;
	}

	/**
	 * 验证证件号码是否可用
	 * 
	 * @return 错误提示
	 */
	public String validateCardNum() {
		String msg = "";
		// A premiumstate of "1" makes the ID number required, and it must be unique among the
		// other entries whose premiumstate is also "1"; riders without insurance skip the
		// uniqueness check.
		if ("1".equals(oftenUse.getPremiumstate())) { // 身份证投保必须填
			if (card == null || card.length() == 0) {
				msg = "乘车人证件号码不能为空!";
				return msg;
			}
		}
		// 身份证号码唯一性判断
		for (int i = 0; i < CoachState.oftenUseList.size(); i++) {
			OftenUse entity = CoachState.oftenUseList.get(i);
			if ("1".equals(oftenUse.getPremiumstate())) {
				if ("1".equals(entity.getPremiumstate())) { // 比较购保的
					if (entity.getCardid() != null
							&& entity.getCardid().length() > 0
							&& StringUtils.isEqual(entity.getCardid()
							.toUpperCase(),  card.toUpperCase())) { // 如果重复,并且ID不重复
						if (!StringUtils.isEqual(entity.getId(), oftenUse.getId())) {
							msg = "乘车人证件号码不能重复!";
							break;
						}
					}
				} else {
					continue;
				}
			} else {
				continue;
			}
		}
		return msg;

	}

	/**
	 * 保存乘车人信息
	 */
	public void saveRider(String name, String card,String phone) {
		// Both confirm paths pass in the same field texts that validateForm has just read.
		oftenUse.setCardid(card);
		oftenUse.setName(name);
		oftenUse.setMobile(phone);
		oftenUse.setCardtype(cardtypeid);
		oftenUse.setCardtypeval(tv_cert_type_sel.getText().toString().trim());

		// premiumcount is written into both premiumcount and premiumstate only for the
		// OrderActivity origin when the order status is not "0".
		if ("OrderActivity".equals(from)&&!"0".equals(CoachState.orderStatus)) { 
			oftenUse.setPremiumcount(premiumcount);
			oftenUse.setPremiumstate(premiumcount);
		}	
		// When isLoaded is true, the lists change only after the server reports success through
		// updataHandler; otherwise the same list update runs at once.
		if (CoachState.isLoaded) {
			// The vipid comes from the user that init loaded from config.
			oftenUse.setVipid(user.getUserid());
			server.updateOftenUse(oftenUse, updataHandler);
		}else {
			if ("OrderActivity".equals(from)) {
				CoachState.oftenUseList.set(pos, new OftenUse(oftenUse));
				if (indexOfRider(CoachState.oftenUseItems, oftenUse.getId()) != -1) {
					CoachState.oftenUseItems.set(indexOfRider(CoachState.oftenUseItems, oftenUse.getId()), new OftenUse(oftenUse));
				}
			}else if ("AddRiderAdppter".equals(from)) {
				CoachState.oftenUseItems.set(pos, new OftenUse(oftenUse));
				if (indexOfRider(CoachState.oftenUseList, oftenUse.getId()) != -1) {	
					CoachState.oftenUseList.set(indexOfRider(CoachState.oftenUseList, oftenUse.getId()), new OftenUse(oftenUse));
				}	
			}
			UpdateRiderActivity.this.finish();
		}

	}

	
	private String blankIfEmpty(String text) {
		if (StringUtils.isBlank(text)) {
			return "";
		}
		return text;
	}

	@Override
	public void onDestroy() {
		// initTable runs only when init got far enough to create sqliteHanler.
		if (sqliteHanler!=null) {
			sqliteHanler.initTable();
		}
		super.onDestroy();
	}

	/**
	 * Returns the index of the last item whose id equals id, or -1 when id is null or nothing
	 * matches.
	 */
	private int indexOfRider(List<OftenUse> list, String id) {
		if(id==null) return -1;
		int state = -1;
		for (int i = 0; i < list.size(); ++i) {
			OftenUse item = list.get(i);
			if (id.equals(item.getId())) {
				state = i;
			}
		}
		return state;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps premiumcount in step with the user's taps on the switch.
		if(isChecked){
			premiumcount="1";
		}else {
			premiumcount="0";
		}

	}

}

/*
 * Collects a rider's name, phone number and certificate number, checks them against the riders
 * already held in CoachState.oftenUseItems, and then stores the rider. When CoachState.isLoaded is
 * true the rider is sent through OftenUseService.saveOftenUse and addHandler handles the reply;
 * otherwise the rider is added straight to the shared CoachState lists and the screen closes. init
 * has to run before the click handlers, because it creates the service, the user record, the
 * loading dialog and the certificate-type action sheet they rely on. The insurance flag baoxian is
 * set from CoachState.orderStatus in init and can then change through the switch.
 */
package cn.ralledor.phone.coach.order.ui;

import android.annotation.SuppressLint;
import android.os.Message;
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
import cn.ralledor.phone.coach.order.bean.OftenUseChange;
import cn.ralledor.phone.net.EntityDao;
import cn.ralledor.phone.net.PreferencesStore;
import cn.ralledor.phone.user.bean.VipUser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ta.a.b;
import com.ta.f.a.a_2;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加乘车人界面
 */
@SuppressLint("DefaultLocale")
public class AppendRiderActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, ActionSheet.OnItemSelectListener{
	@b
	private Button btn_ok, btn_cance;
	private UISwitchButton swb_xuanze;
	private EditText et_name, et_card_num,et_phone;
	private TextView tv_bukegou;
	private TextView fg_edit_title;
	private LinearLayout linear_baoxian, ll1,ll_baoxian_price;
	private PreferencesStore config;
	private OftenUseService server;
	protected ActionSheet actionSheet;
	@b
	private TextView tv_cert_type_sel;
	private String from;
	private TextView tv_youhuiquanjine;
	/**
	 * Certificate type id stored with the rider; it starts at "1" and changes only when onSelect
	 * finds a list entry whose display value matches the picked item.
	 */
	private String cardtypeid = "1";
	/**
	 * name, card and phone are filled from the inputs on each submit; baoxian is the insurance
	 * flag, "1" for insured and "0" for not.
	 */
	private String name, card,phone,baoxian = "1";
	private long oldTime;

	/**
	 * The one record this screen builds. validateRider and saveRider both write into it, and both
	 * duplicate checks skip any stored entry that carries its id.
	 */
	private OftenUse oftenUse = new OftenUse();
	private EntityDao<OftenUse> sqliteHanler;
	private VipUser user;
	private LoadingDialogHelper dialog;
	
	private List<CardTypeList> cardTypeLists = new ArrayList<CardTypeList>();
	/**
	 * On a result, writes oftenUse back to the local table row that matches its id and closes the
	 * screen; string results are shown as toasts.
	 */
	private TypedHandler<String> updataHandler = new TypedHandler<String>(){

		@Override
		protected void onResult(String obj) {
			sqliteHanler.update(oftenUse, "id="+oftenUse.getId());
			finish();
		}

		@Override
		protected void onOtherMessage(Message msg) {

		}

		@Override
		protected void onStringResult(String result) {
			MyApplication.showToast(result);
		}


		@Override
		protected void onDataMessage(String key) {
			
		}

		@Override
		protected void onStatusMessage(String key) {
			
		}
		
	};
	/**
	 * Reply handler for saveOftenUse. A status message opens the loading dialog. For callers other
	 * than the order screen, the data message closes it. For the order screen the dialog stays
	 * open until loadOftenUsers gets its data message or an error string arrives here.
	 */
	private TypedHandler<OftenUse> addHandler = new TypedHandler<OftenUse>(){

		@Override
		protected void onResult(OftenUse obj) {
			// When opened from the order screen, the rider list is read again from the server so
			// the new rider joins the order lists; otherwise the screen just closes.
			if("OrderActivity".equals(from)){
				loadOftenUsers(config);
			}else{
				finish();
			}
		}

		@Override
		protected void onOtherMessage(Message msg) {

		}

		@Override
		protected void onStringResult(String result) {
			MyApplication.showToast(result);
			if("OrderActivity".equals(from)){
				try {
					dialog.dismiss("正在增加乘车人");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		
		
		@Override
		protected void onDataMessage(String key) {
			if(!"OrderActivity".equals(from)){
				try {
					dialog.dismiss("正在增加乘车人");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onStatusMessage(String key) {
			dialog.show("正在增加乘车人");
		}
		
	};
    /**
     * Optional intent extras. When specialcertsupport is non-empty, only certificate type ids it
     * contains are accepted, and supportTicketName is the toast shown for any other type.
     */
    private String specialcertsupport = "";
    private String supportTicketName = "";

    /**
     * Called by the action sheet with the chosen item's value. The loop maps that display text
     * back to its type id, and the last match wins. If nothing matches, cardtypeid keeps its old
     * value while the label still changes.
     */
    @Override
    public void onSelect(String position) {
		for (int i = 0; i < cardTypeLists.size(); i++) {
			if (position.equals(cardTypeLists.get(i).getCardtypeval())) {
				cardtypeid = cardTypeLists.get(i).getCardtypeid();
			}
		}
		tv_cert_type_sel.setText(position);
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public void init() {
		setTitleBarIcons("添加乘车人", R.drawable.back, 0);
		// The raw value 2 is InputType.TYPE_CLASS_NUMBER, so a numeric keyboard is requested while
		// the field's existing key listener is left as it is.
		et_card_num.setRawInputType(2);
        if ( getIntent().getStringExtra("specialcertsupport")!=null){
            specialcertsupport = getIntent().getStringExtra("specialcertsupport");
        }
        if (getIntent().getStringExtra("supportTicketName")!=null){
            supportTicketName = getIntent().getStringExtra("supportTicketName");
        }
		server = new OftenUseService();
		sqliteHanler = new EntityDao<OftenUse>(OftenUse.class);
		config = MyApplication.initDbHelper();
		user = config.a(VipUser.class);
		et_name.requestFocus();

        // Gives the new record a time-based id up front so the duplicate checks have an id to
        // exclude; saveRider assigns a fresh one just before storing.
        oftenUse.setId(System.currentTimeMillis()+"");
		dialog = new LoadingDialogHelper(this, server);
		swb_xuanze.setOnCheckedChangeListener(this);
		// orderStatus "0" hides insurance and forces baoxian to "0". "2" locks the switch on. Any
		// other value turns the switch on but leaves it changeable.
		if ("0".equals(CoachState.orderStatus)) { // 未保险
			swb_xuanze.setVisibility(View.GONE);
			tv_bukegou.setVisibility(View.VISIBLE);
			ll_baoxian_price.setVisibility(View.GONE);
			baoxian = "0";
		} else if ("2".equals(CoachState.orderStatus)) { // 强购保险
			swb_xuanze.setEnabled(false);
			swb_xuanze.setChecked(true);
			baoxian = "1";
			ll_baoxian_price.setVisibility(View.VISIBLE);
		} else { // 选择保险
			swb_xuanze.setEnabled(true);
			swb_xuanze.setChecked(true);
			baoxian = "1";
			ll_baoxian_price.setVisibility(View.VISIBLE);
		}
		
		// Screens opened from AddRiderActivity hide the insurance block. Other screens show the
		// stored premium and, for a logged-in user, prefill the fields from the user record,
		// skipping values that are null or the literal text "null".
		from = getIntent().getStringExtra("from");
		if("AddRiderActivity".equals(from)){
			linear_baoxian.setVisibility(View.GONE);
		}else{
			String youhuiquanjine=config.getString("premium", "0.00");
			tv_youhuiquanjine.setText(youhuiquanjine);
			if(CoachState.isLoaded){
					if(user.getRealname()!=null && !"null".equals(user.getRealname())) et_name.setText(user.getRealname());
		
					if(user.getPhonenum()!=null && !"null".equals(user.getPhonenum())) et_phone.setText(user.getPhonenum());
		
					if(user.getIdnum()!=null && !"null".equals(user.getIdnum())) et_card_num.setText(user.getIdnum());
			}
		}
		// With no saved card type list, init returns here and actionSheet stays null; both click
		// handlers check for null, so tapping the type label then does nothing.
		String cardtypeliststring = config.getString(CoachParamKeys.cardTypeListKey, "");
		if (StringUtils.isEmpty(cardtypeliststring)) {
			return;
		}
		// Each parsed item's cardtypeval is used below both as the sheet label and as the value
		// passed back to onSelect.
		cardTypeLists = new Gson().fromJson(cardtypeliststring,
				new TypeToken<List<CardTypeList>>() {
				}.getType());
		if (StringUtils.isNotEmpty(oftenUse.getCardtypeval())) {
			tv_cert_type_sel.setText(oftenUse.getCardtypeval());
		}
		actionSheet = new ActionSheet(this)
				.build().setCancelable(true)
				.setCanceledOnTouchOutside(false);
		for (int i = 0; i < cardTypeLists.size(); i++) 
		{
			actionSheet.addItem(cardTypeLists.get(i).cardtypeval, cardTypeLists.get(i).cardtypeval, R.color.actionsheet_default, this);
		}
			   

	}

	/**
	 * Handles the form's own controls: cancel closes the screen, OK reads the three inputs and
	 * then validates and saves them, and the type label opens the certificate picker.
	 */
	@Override
	public void setListenerAction(View v) {
		int id = v.getId();
		if (id == R.id.btn_cance) {
			hideSoftKeyboard();
			finish();
		} else if (id == R.id.btn_ok) {
			hideSoftKeyboard();
			name = et_name.getText().toString();
			card = et_card_num.getText().toString();
			phone = et_phone.getText().toString();
			if (validateRider()) {
				saveRider(name, card,phone);
				hideSoftKeyboard();
			}

		} else if (id == R.id.tv_cert_type_sel) {
			if (actionSheet != null) {
				actionSheet.show();
			}
		}
	}

	/**
	 * Title-bar dispatch. The right button runs the same read, validate and save sequence as
	 * btn_ok, and any id not matched here is passed on to setListenerAction.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
        if (id == R.id.btn_left) {
            onLeftButtonClick(leftButton);
            Logger.fastLog("左面的按钮");
        } else if (id == R.id.btn_right) {
            hideSoftKeyboard();
            name = et_name.getText().toString();
            card = et_card_num.getText().toString();
            phone = et_phone.getText().toString();
            if (validateRider()) {
                saveRider(name, card, phone);
            }
            return;
        } else if (id == R.id.tv_cert_type_sel) {
            if (actionSheet != null) {
                actionSheet.show();//证件类型选择
            }
            return;
        } else {
            setListenerAction(v);
            return;
        }
	}

	/**
	 * Uses the name, card and phone fields filled just before the call. It returns false at the
	 * first rule that fails, after a toast. Name rules come first: not empty, no spaces, no
	 * digits, then length by script, 4 to 30 characters for English and 2 to 15 for Chinese, so
	 * "Tom" is rejected. Phone and card follow, then uniqueness. On success it copies the three
	 * values into oftenUse.
	 */
	public boolean validateRider() {
		if (TextUtils.isEmpty(name)) {
			MyApplication.showToast("乘车人姓名不能为空!");
			et_name.requestFocus();
			return false;
		} else if (NameValidator.containsSpace(name)){
			MyApplication.showToast("乘车人姓名不可以包含空格,请重新填写!");
			et_name.setFocusable(true);	
			return false;	
		} else if (NameValidator.containsDigit(name)){
			MyApplication.showToast("乘车人姓名不可以包含数字,请重新填写!");
			et_name.setFocusable(true);	
			return false;
		}else if (NameValidator.isEnglishName(name)&&((name.length()<4)||(name.length()>30))){
			MyApplication.showToast("乘车人英文姓名4~30个英文!");
			et_name.requestFocus();
			return false;

		}else if (NameValidator.isChineseName(name)&&((name.length()<2)||(name.length()>15))) {
			MyApplication.showToast("乘车人中文姓名2~15个汉字!");
			et_name.requestFocus();
			return false;
		} else if (phone == null || phone.length() == 0){
			MyApplication.showToast("乘车人的手机号码不能为空!");
			et_phone.setFocusable(true);
			return false;	
		}else if(phone != null && phone.length()>0&&NameValidator.containsSpace(phone)){
			MyApplication.showToast("乘车人手机号不可以包含空格,请重新填写!");
			et_phone.setFocusable(true);
			return false;
		}else if (card == null || card.length() == 0){
			MyApplication.showToast("乘车人身份证号码不能为空!");
			return false;
		} else{
			// A card number already held by another stored rider is rejected. The comparison
			// ignores case, so "ab12x" clashes with "AB12X", and the entry with oftenUse's own id
			// is skipped.
			for (int i = 0; i < CoachState.oftenUseItems.size(); i++) {

				OftenUse useitem = CoachState.oftenUseItems.get(i);

				if (useitem.getId() != null
						&& useitem.getId().length() > 0
						&& useitem.getCardid() != null
						&& StringUtils.isEqual(card.toUpperCase(), useitem.getCardid().toUpperCase())&& !StringUtils.isEqual(useitem.getId(), oftenUse.getId())) {
					MyApplication.showToast("乘车人身份证号码不能重复!");
					return false;
				}
			}
			if (phone == null || phone.length() == 0) {
				MyApplication.showToast("乘车人手机号不能为空!");
				return false;
			}
			
			// Names must also be unique. The typed name passes through StringUtils.normalize
			// before it is compared with each stored name, again skipping oftenUse's own id.
			for(int i=0;i<CoachState.oftenUseItems.size();i++){
				
				OftenUse useitem = CoachState.oftenUseItems.get(i);
				if(useitem.getId()!=null&&useitem.getId().length()>0&&StringUtils.normalize(name).equals(useitem.getName())&&!useitem.getId().equals(oftenUse.getId())){
					MyApplication.showToast("乘车人姓名不能相同!");
					return false;
					
				}
			
			}
			
			oftenUse.setName(name);
			oftenUse.setMobile(phone);
			oftenUse.setCardid(card);
			return true;
		}
	}

	public void hideSoftKeyboard() {
		((InputMethodManager) getSystemService("input_method"))
				.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), 0);
	}

	/**
	 * Fills oftenUse from the arguments and the chosen card type, then stores it on one of two
	 * paths. When logged in, it gets the user's id as vipid and goes to the server with
	 * addHandler. Otherwise it gets vipid "0" and the insurance flag, is appended to
	 * CoachState.oftenUseItems (and to oftenUseList when opened from the order screen), and the
	 * screen closes.
	 */
	public void saveRider(String pName, String pId,String mobi) {

		if(oftenUse==null) oftenUse = new OftenUse();

		oftenUse.setCardid(pId);
		oftenUse.setName(pName);
		oftenUse.setMobile(mobi);
		oftenUse.setCardtype(cardtypeid);

        if ( StringUtils.isNotEmpty(specialcertsupport)) {
            // Substring test on the raw string: specialcertsupport "1,3" accepts cardtypeid "3"
            // and rejects "2".
            if ( specialcertsupport.contains(cardtypeid)) {
                if (CoachState.isLoaded) {
                    oftenUse.setVipid(user.getUserid());
                    oftenUse.setId(System.currentTimeMillis() + "");
                    server.saveOftenUse(oftenUse, addHandler);
                } else {
                    // Riders kept only locally get a second, insurance-aware card check before
                    // being added to the shared lists.
                    if ( checkDuplicateCard() != null && checkDuplicateCard().length() > 0) {
                        MyApplication.showToast("乘车人证件号已存在");
                        return;
                    }

                    oftenUse.setVipid("0");
                    oftenUse.setId(System.currentTimeMillis() + "");
                    oftenUse.setPremiumcount(baoxian);
                    oftenUse.setPremiumstate(baoxian);
                    if ("OrderActivity".equals(from)) {
                        CoachState.oftenUseList.add(oftenUse);
                    }
                    CoachState.oftenUseItems.add(oftenUse);
                    finish();
                }
            }else{
                MyApplication.showToast(supportTicketName);
            }
        }else {
            // Same two storage paths, without the certificate-type gate.
            if (CoachState.isLoaded) {
                oftenUse.setVipid(user.getUserid());
                oftenUse.setId(System.currentTimeMillis() + "");
                server.saveOftenUse(oftenUse, addHandler);
            } else {
                if ( checkDuplicateCard() != null && checkDuplicateCard().length() > 0) {
                    MyApplication.showToast("乘车人证件号已存在");
                    return;
                }

                oftenUse.setVipid("0");
                oftenUse.setId(System.currentTimeMillis() + "");
                oftenUse.setPremiumcount(baoxian);
                oftenUse.setPremiumstate(baoxian);
                if ("OrderActivity".equals(from)) {
                    CoachState.oftenUseList.add(oftenUse);
                }
                CoachState.oftenUseItems.add(oftenUse);
                finish();
            }
        }
	}

	/**
	 * 判断常用乘车人证件是否重复
	 */
	public String checkDuplicateCard() {
		// Returns an empty string when there is no conflict, otherwise the message. The checks
		// apply only while oftenUse's premiumstate is "1": then an empty card is an error, and any
		// other insured rider with the same card, compared without case, is a conflict.
		String errorBarcodeMessage = "";
		if ("1".equals(oftenUse.getPremiumstate())) {
			if (card == null || card.length() == 0) {
				errorBarcodeMessage = "乘车人身份证号码不能为空!";
				return errorBarcodeMessage;
			}
		}


		for (int i = 0; i < CoachState.oftenUseItems.size(); i++) {
			OftenUse useitem = CoachState.oftenUseItems.get(i);
			if ("1".equals(oftenUse.getPremiumstate()) && "1".equals(useitem.getPremiumstate()) && useitem.getCardid() != null && useitem.getCardid().length() > 0 && StringUtils.isEqual(useitem.getCardid().toUpperCase(), card.toUpperCase())&& !StringUtils.isEqual(useitem.getId(), oftenUse.getId())) {
				errorBarcodeMessage = "乘车人身份证号码不能重复!";
				break;
			}
		}
		
		return errorBarcodeMessage;
	}
	
	@Override
	public void onDestroy() {
		if (sqliteHanler != null) {
			sqliteHanler.initTable();
		}
		super.onDestroy();
	}

	/**
	 * Requests the user's stored riders with the arguments "1" and "100". On a result it gives the
	 * first entry the current insurance flag, appends it to both shared CoachState lists, saves
	 * the returned card type list as JSON under cardTypeListKey, and closes the screen. Errors are
	 * only logged; the data message closes the dialog that addHandler opened.
	 */
	public void loadOftenUsers(final a_2 config) {
		OftenUseService server = new OftenUseService();
		server.loadOftenUses(config.a(VipUser.class).getUserid(), "1", "100", new TypedHandler<OftenUseChange>() {

			@Override
			protected void onResult(OftenUseChange data) {
				ArrayList<OftenUse> oftenUses = data.getOftenUses();
				
				if (oftenUses != null) {
					OftenUse  oftenUse1 = oftenUses.get(0);
					oftenUse1.setPremiumcount(baoxian);
					oftenUse1.setPremiumstate(baoxian);
					CoachState.oftenUseList.add(oftenUse1);
					CoachState.oftenUseItems.add(oftenUse1);
					config.a(CoachParamKeys.cardTypeListKey, new Gson().toJson(data.getCardTypeLists()));
				}
				finish();
			}

			@Override
			protected void onStringResult(String result) {
				Logger.error("findPassenger", result);
			}

			@Override
			protected void onOtherMessage(Message msg) {
			}

			@Override
			protected void onDataMessage(String key) {
				try {
					dialog.dismiss("正在增加乘车人");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onStatusMessage(String key) {
			}
		});
	}

	/**
	 * Keeps baoxian in step with the switch: checked gives "1", unchecked gives "0".
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			baoxian = "1";
		} else {
			baoxian = "0";
		}

	}
}

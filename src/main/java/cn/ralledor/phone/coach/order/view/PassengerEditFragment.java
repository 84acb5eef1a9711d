/*
 * Adds or edits a frequently used passenger (name, ID number, phone and ID type) and hands the
 * saved OftenUse back to the host activity. initData picks the mode: an object from the activity's
 * getMsg means edit, and otherwise a new OftenUse is created. The title text it sets is later
 * compared in onClick to choose between addPassenger and updatePassenger. When CoachState.isLoaded
 * is set, both paths call OftenUseService with a TypedHandler that drives the loading dialog and
 * reports results through activity.setMsg; otherwise the add path checks and records the passenger
 * through EntityDao. ID types come from a JSON list in preferences and are picked from an
 * ActionSheet.
 */
package cn.ralledor.phone.coach.order.view;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.bean.PapersType;
import cn.ralledor.phone.app.tool.NameValidator;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.view.BaseFragment;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.app.view.actionsheet.ActionSheet;
import cn.ralledor.phone.coach.config.CoachParamKeys;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.order.api.OftenUseService;
import cn.ralledor.phone.coach.order.bean.CardTypeList;
import cn.ralledor.phone.coach.order.bean.OftenUse;
import cn.ralledor.phone.net.PreferencesStore;
import cn.ralledor.phone.net.EntityDao;
import cn.ralledor.phone.user.bean.VipUser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ta.a.b;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *
 *  
 *<p>
 *Description:添加/修改 常用乘车人 详情
 *</p>
 *
 */
public class PassengerEditFragment extends BaseFragment implements View.OnFocusChangeListener,
		ActionSheet.OnItemSelectListener{
	
	private PreferencesStore config;
	private OftenUseService server;
	/**
	 * Holds the local table of OftenUse rows, which is queried for the offline duplicate-ID check.
	 */
	private EntityDao<OftenUse> sqliteHanler;
	private EditText et_name;
	private EditText et_phone;
	private EditText et_card_num;
	private LinearLayout ll1;
	@b
	private Button btn_ok;
	//标题 添加/修改 常用联系人
	private TextView fg_edit_title;
	@b
	private TextView tv_cert_type_sel;
	private VipUser user;
	/**
	 * 客户端网络加载对话框
	 */
	private LoadingDialogHelper dialog;
	/**
	 * Holds the entity being edited or created. Its fields are overwritten from the form in
	 * addPassenger and updatePassenger before any save.
	 */
	private OftenUse oftenUse;
	private long oldTime;
	/**
	 * Holds the ID type sent with the passenger. It starts as "1", is replaced by the stored type
	 * in edit mode, and is changed by onSelect when the user picks a type.
	 */
	private String cardtypeid = "1";
	private List<CardTypeList> cardTypeLists = new ArrayList<CardTypeList>();          //证件类型
	protected ActionSheet actionSheet;
	
	private String[] papersName = new String[] { "身份证","港澳台居民居住证","护照","港澳居民来往内地通行证(回乡证)" };
	private String[] papersID = new String[] { "1","2","3","4" };
	//证件类型集合
	private List<PapersType> papersTypeList;

	/**
	 * 点击Item监听器
	 */
	@Override
	public void onSelect(String szItemString) {
		// Matches the picked label against each type's cardtypeval. If several types share a
		// label, the last one wins. With no match, cardtypeid keeps its old value while the label
		// still changes.
		for(int i=0;i<cardTypeLists.size();i++){
			if(szItemString.equals(cardTypeLists.get(i).getCardtypeval())){
				cardtypeid = cardTypeLists.get(i).getCardtypeid();
			}
		}

		tv_cert_type_sel.setText(szItemString);
	}
	
	/**
	 * Handles the logged-in update call. Progress and status messages drive the loading dialog,
	 * text results become toasts, and a result hands back oftenUse with code 2.
	 */
	private TypedHandler<String> updataHandler = new TypedHandler<String>(){
    	@Override
    	protected void onDataMessage(String progress) {
    		try {
    			dialog.dismiss(progress);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	@Override
    	protected void onStatusMessage(String status) {
    		dialog.show(status);
    	}
    	@Override		
    	protected void onStringResult(String data) {
    		MyApplication.showToast(data);
    	}
    	@Override
    	protected void onOtherMessage(Message msg) {

    	}
    	@Override
    	protected void onResult(String result) {
    		onUpdateSuccess(result);
    	}
    	 //更新成功
    	protected void onUpdateSuccess(String result) {
    		// Sends the fragment's own oftenUse, already updated from the form, rather than the
    		// result string.
    		activity.setMsg(oftenUse, 2);
    	}
    };
    
    
    /**
     * Handles adding. Unlike the update handler, it hands back the OftenUse carried by the result,
     * with code 1, and shows a "saved" toast.
     */
    private TypedHandler<OftenUse> addHandler = new TypedHandler<OftenUse>() {
    	@Override
    	protected void onDataMessage(String progress) {
    		try {
    			dialog.dismiss(progress);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	@Override
    	protected void onStatusMessage(String status) {
    		dialog.show(status);
    	}
    	@Override		
    	protected void onStringResult(String data) {
    		MyApplication.showToast(data);
    	}
    	@Override
    	protected void onOtherMessage(Message msg) {

    	}
    	@Override
    	protected void onResult(OftenUse oftenuse) {
    		activity.setMsg(oftenuse, 1);
    		MyApplication.showToast("保存成功");
    		

    	}
    };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cert_type_sel:
			// actionSheet is built only when an ID-type list is stored, so without one the type
			// selector does nothing.
			if (actionSheet != null) {
				actionSheet.show();
			}
			break;
		case R.id.btn_ok:
			String str_name = et_name.getText().toString();
			String str_card = et_card_num.getText().toString();
			String str_phone = et_phone.getText().toString();
			if (TextUtils.isEmpty(str_name)) {
				MyApplication.showToast("请输入姓名");
				et_name.requestFocus();
				return;
			}
			if (NameValidator.containsSpace(str_name)) {
				MyApplication.showToast("姓名不可以包含空格,请重新填写");
				et_name.setFocusable(true);
				return;
			}
			if(NameValidator.containsDigit(str_name)) {
				MyApplication.showToast("姓名不可以包含数字,请重新填写");
				et_name.setFocusable(true);
				return;
			} 
			if(NameValidator.isEnglish(str_name) && (str_name.length()<4 || str_name.length()>30) ){
				MyApplication.showToast("英文姓名4~30个英文");
				et_name.requestFocus();
				return;
			} 
			if(NameValidator.isChinese(str_name) && (str_name.length()<2 || str_name.length()>15) ){
				MyApplication.showToast("中文姓名2~15个汉字");
				et_name.requestFocus();
				return;
			}
			// Here the ID number and phone only need to be non-empty and free of spaces.
			if (TextUtils.isEmpty(str_card)) {
				MyApplication.showToast("请输入证件号码");
				et_card_num.requestFocus();
				return;
			}
			if (NameValidator.containsSpace(str_card)) {
				MyApplication.showToast("证件号码不可以包含空格,请重新填写");
				et_card_num.setFocusable(true);
				return;
			}
			if (TextUtils.isEmpty(str_phone)) {
				MyApplication.showToast("请输入手机号");
				et_phone.requestFocus();
				return;
			}
			if (NameValidator.containsSpace(str_phone)) {
				MyApplication.showToast("手机号不可以包含空格,请重新填写");
				et_phone.setFocusable(true);
				return;
			}
					
			// The mode comes from the title text that initData set, so changing those title
			// strings also changes which save path runs.
			if ("添加乘车人".equals(fg_edit_title.getText().toString())) {
				addPassenger(str_name, str_card, str_phone);
				hideKeyboard();
			} else {
				updatePassenger(str_name, str_card, str_phone);
				hideKeyboard();
			}
			break;
		}
	}
	
	
	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		getActivity();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
	}
	
    //添加常用乘车人
    public void addPassenger(String name,String idnum,String mobile){
    	oftenUse.setCardid(idnum);
    	oftenUse.setName(name);	
    	oftenUse.setMobile(mobile);
    	oftenUse.setCardtype(cardtypeid);
    	if(CoachState.isLoaded){
    		oftenUse.setVipid(user.getUserid());
            server.saveOftenUse(oftenUse, addHandler);
    	}else{//保存本地DB
    		// 单引号转义后再拼入查询条件
    		String quotedIdnum = "'" + idnum.replace("'", "''") + "'";
    		// Only offline rows (vipid 0) are compared. For example, an ID of ab'c becomes the
    		// literal 'ab''c' in the condition.
    		List<OftenUse> tempList = sqliteHanler.query(false, "cardid="+quotedIdnum+" AND vipid=0", null, null, null, null);
    		if(tempList.size()>0){//未登录添加常用乘车人时不允许证件号相同
    	    	MyApplication.showToast("乘车人证件号已存在");
    		}else{
    			// An offline entry gets vipid "0" and a local id made from the current time in
    			// milliseconds. It is then passed to addHandler as message 3 with the entity
    			// attached.
    			oftenUse.setVipid("0");//离线条件
    			oftenUse.setId(System.currentTimeMillis()+"");
    			Message msg = Message.obtain();
    		    msg.what = 3;
			    msg.obj = oftenUse;
			    addHandler.sendMessage(msg);
    		}
    	    sqliteHanler.initTable();
    	}
    }
	
	
	//修改
	public void updatePassenger(String name,String idnum,String mobile){
		oftenUse.setCardid(idnum);
    	oftenUse.setName(name);	
    	oftenUse.setMobile(mobile);
    	oftenUse.setCardtype(cardtypeid);
		oftenUse.setCardtypeval(tv_cert_type_sel.getText().toString().trim());
    	if(CoachState.isLoaded){
    		oftenUse.setVipid(user.getUserid());
    		server.updateOftenUse(oftenUse, updataHandler);
    	}else{//保存本地DB
    		Message msg = Message.obtain();
		    msg.what = 3;
			updataHandler.sendMessage(msg);
    	}
	}

	@Override
	protected void initData() {
		server = new OftenUseService();
		dialog = new LoadingDialogHelper(activity,server);
		Object obj = activity.getMsg();
		sqliteHanler = new EntityDao<OftenUse>(OftenUse.class);
		if (obj != null) {
			oftenUse = (OftenUse) obj;
			// In edit mode the stored type replaces the default "1", so an unchanged type is sent
			// back as it was.
			cardtypeid = oftenUse.getCardtype();
			String str_name = nullToEmpty(oftenUse.getName());
			et_name.setText(str_name);
			
			
			String str_phone = nullToEmpty(oftenUse.getMobile());
			et_phone.setText(str_phone);
			
			String str_card = oftenUse.getCardid();
			et_card_num.setText(nullToEmpty(str_card));
			
			
			String hname = "修改乘车人";
			fg_edit_title.setText(hname);
		} else {
			String hname = "添加乘车人";
			fg_edit_title.setText(hname);
			oftenUse = new OftenUse();
		}
		this.config = MyApplication.initDbHelper();  
		user = config.a(VipUser.class);
		
		//证件类型
		String cardTypeList = config.getString(CoachParamKeys.cardTypeListKey, "");
		if(StringUtils.isEmpty(cardTypeList)){
			return;
		}
		cardTypeLists = new Gson().fromJson(cardTypeList, new TypeToken<List<CardTypeList>>(){}.getType());
		
		if(StringUtils.isNotEmpty(oftenUse.getCardtypeval())){
			tv_cert_type_sel.setText(oftenUse.getCardtypeval());
		}
		
		
		// Each type's cardtypeval serves as both the item key and its label, and this fragment
		// receives the selection in onSelect.
		actionSheet = new ActionSheet(activity).build().setCancelable(true).setCanceledOnTouchOutside(false);//证件类型

		// 证件类型
		for(int i=0;i<cardTypeLists.size();i++){
			actionSheet.addItem(cardTypeLists.get(i).cardtypeval, cardTypeLists.get(i).cardtypeval, R.color.actionsheet_default, this);		
		}
	

	}
	
	private String nullToEmpty(String msg){
		return StringUtils.isEmpty(msg) ? "":msg;
	}
	
	
	@Override	
	public void onDestroy() {
		sqliteHanler.initTable();
		super.onDestroy();	
	}


	@Override
	public void onFocusChange(View v, boolean state) {
		// Does not check the view id, so every view this listener is attached to collapses ll1 on
		// focus and restores it on blur.
		if(state) {
			ll1.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		}else {
			ll1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	
}

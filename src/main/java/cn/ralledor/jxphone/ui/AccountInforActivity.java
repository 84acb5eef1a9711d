/*
 * Shows the saved member profile from ConfigStore in editable fields and sends edits to
 * UserServer. initViews must run first: it sets up config, server and the loading dialog, then
 * initTitleFeature fills the form. On the commit button the nickname, real name and ID number are
 * checked in that order. The first failure shows a message and stops. Otherwise the gender choice
 * is mapped to a code and the user goes to updateUserInfo with a ResultHandler callback.
 */
package cn.ralledor.jxphone.ui;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.ralledor.jxphone.MyApplication;
import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.data.ConfigStore;
import cn.ralledor.jxphone.bean.VipUser;
import cn.ralledor.jxphone.server.UserServer;
import cn.ralledor.jxphone.ui.callback.ResultCallback;
import cn.ralledor.jxphone.util.IdCardValidator;
import cn.ralledor.jxphone.util.StringChecker;
import cn.ralledor.jxphone.util.ValidateUtils;
import cn.ralledor.jxphone.view.LoadingDialog;

import com.ta.a.b;

/**
 * @description: 个人信息页面
 */
@SuppressLint("ResourceAsColor")
public class AccountInforActivity extends BaseActivity {
	@b
	private EditText et_name, et_card, et_realaccount,et_nikename;
	
	/**
	 * 提交事件按钮
	 */
	@b
	private Button btn_commit_reset;
	@b
	private RadioButton rb_man, rb_woman, rb_none;
	@b
	private RadioGroup rg_gender;
	ConfigStore config;
	VipUser user;
	private UserServer server;
	LoadingDialog dialog;
	/**
	 * Created once per activity around this activity and passed to every updateUserInfo call.
	 */
	private ResultCallback<String> handler = new ResultHandler(this);

	/**
	 * 用已保存的会员信息填充页面
	 */
	private void initTitleFeature() {
		user=config.get(VipUser.class);
		String username = user.getUsername();
		// Missing values are stored as the literal text "null"; an account that is neither a phone
		// number nor an email also shows a blank.
		if (username.equals("null")) {
			et_realaccount.setText(" ");
		}else if(ValidateUtils.isPhoneNumber(username)||ValidateUtils.isEmail(username)){
			et_realaccount.setText(user.getUsername());
		}else{
			et_realaccount.setText(" ");
		}
		
		// The account field is made read-only: no cursor, no focus by key or touch, and its own
		// background colour.
		et_realaccount.setCursorVisible(false);
		et_realaccount.setFocusable(false);
		et_realaccount.setFocusableInTouchMode(false);
		et_realaccount.setBackgroundColor(getResources().getColor(R.color.clousrA));
		if (user.getUsernickname().equals("null")) {
			et_nikename.setText("尊敬的会员");
		} else {
			et_nikename.setText(user.getUsernickname());
		}
		if(user.getRealname().equals("null")){
			et_name.setText("");
		}else {
			et_name.setText(user.getRealname());
		}
		if(user.getIdnum().equals("null")){
			et_card.setText("");
		}else {
			et_card.setText(user.getIdnum());
		}


		String sex = user.getSex();
		// Sex code 1 checks the man button and 0 the woman button; anything else, including null,
		// checks the none button.
		if ("1".equals(sex)) {
			rg_gender.check(R.id.rb_man);
		}else if("0".equals(sex)){
			rg_gender.check(R.id.rb_woman);
		}else {
			rg_gender.check(R.id.rb_none);
		}
	}

	@Override
	public void initViews() {
		setTitleWithButtons(getString(R.string.personal_information),
				R.drawable.button_backright, R.drawable.back_icon);
		config=MyApplication.getDbHelper();
		server = new UserServer();
		dialog = new LoadingDialog(this, server);
		initTitleFeature();
	}

	@Override
	public void setListenerAction(View v) {
		switch (v.getId()) {
		// 提交信息
		case R.id.btn_commit_reset:
			String name = et_name.getText().toString();
			String nickName= et_nikename.getText().toString();
			// 判断文本输入状态是否合法
			if(TextUtils.isEmpty(nickName)){
				MyApplication.sendObjMessage("请填写昵称");
				et_nikename.setFocusable(true);
				break;
			}
			if(StringChecker.containsSpace(nickName)){
				MyApplication.sendObjMessage("昵称不可以包含空格,请重新填写");
				et_nikename.setFocusable(true);
				break;
			}
			// Length counts chars, so 2 to 5 characters pass; a 6-character nickname is rejected.
			if(nickName.length()<2||nickName.length()>5){
				MyApplication.sendObjMessage("昵称的长度2~5个字符！");
				et_nikename.setFocusable(true);
				break;
			}
			if (TextUtils.isEmpty(name)) {
				MyApplication.sendObjMessage("请填写真实姓名");
				et_name.setFocusable(true);
				break;
			}
			if (StringChecker.containsSpace(name)) {
				MyApplication.sendObjMessage("姓名不可以包含空格,请重新填写");
				et_name.setFocusable(true);
				break;
			}
			if (StringChecker.containsSpecialChar(name)) {
				MyApplication.sendObjMessage("姓名不可以包含特殊字符,请重新填写");
				et_name.setFocusable(true);
				break;
			}
			if (StringChecker.containsDigit(name)) {
				MyApplication.sendObjMessage("姓名不可以包含数字,请重新填写");
				et_name.setFocusable(true);
				break;
			}
			// Length limits apply only when StringChecker classifies the name as English or
			// Chinese; a name matching neither passes on to the ID checks.
			if (StringChecker.isEnglishName(name)) {
				if (name.length() < 4) {
					MyApplication.sendObjMessage("英文姓名4~30个英文");
					et_name.setFocusable(true);
					break;
				} else if (name.length() > 30) {
					MyApplication.sendObjMessage("英文姓名4~30个英文");
					et_name.setFocusable(true);
					break;
				}
			}
			if (StringChecker.isChineseName(name)) {
				// Chinese names pass with 2 to 13 characters; unlike the other checks, this one
				// requests focus.
				if(name.length()<2||name.length()>13){
					MyApplication.sendObjMessage("中文姓名2~15个汉字");
					et_name.requestFocus();
					break;
				}
			}
			//设置用户昵称
			user.setUsernickname(nickName);
			// Nickname and real name are written into the cached user before the ID card checks,
			// so a later failure leaves them changed in memory but unsent.
			user.setRealname(name);

			String card = et_card.getText().toString();
			if (TextUtils.isEmpty(card)) {
				MyApplication.sendObjMessage("请输入身份证号码");
				et_card.setFocusable(true);
				break;
			}
			if (StringChecker.containsSpace(card)) {
				MyApplication.sendObjMessage("身份证号码不可以包含空格,请重新填写");
				et_card.setFocusable(true);
				break;
			}
			if (StringChecker.containsSpecialChar(card)) {
				MyApplication.sendObjMessage("身份证号码不可以包含特殊字符,请重新填写");
				et_card.setFocusable(true);
				break;
			}

			// Only a card that IdCardValidator accepts is stored; any other non-empty card stops
			// with the error message.
			if (IdCardValidator.isValid(card)) {
				user.setIdnum(card);
			} else if(!TextUtils.isEmpty(card)){
				MyApplication.sendObjMessage("请输入18位合法证件号");
				et_card.setFocusable(true);
				break;
			}

			// 性别选择
			int checkid = rg_gender.getCheckedRadioButtonId();
			// If no radio button matches, for example -1 when none is checked, the user's sex
			// keeps its loaded value.
			switch (checkid) {
			case R.id.rb_man:
				user.setSex("1");
				break;
			case R.id.rb_woman:
				user.setSex("0");
				break;
			case R.id.rb_none:
				user.setSex("2");
				break;
			}

			// The user is sent through UserServer, and the result arrives at handler, which is
			// tied to this activity.
			server.updateUserInfo(user, handler);
			break;
		}
	}
}

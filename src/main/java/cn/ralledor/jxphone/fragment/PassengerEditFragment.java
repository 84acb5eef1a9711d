/*
 * Lets the user add a new passenger or edit an existing one, with a name, ID card number and
 * mobile number. loadData fills the fields from the record the activity hands over, or starts a
 * blank record, and sets the title text; onClick later reads that title to choose between adding
 * and updating. onClick checks the inputs in a fixed order and stops at the first failure with a
 * toast. When logged in, saveNewPassenger and updatePassenger send the record to OftenUseServer
 * with a callback. Otherwise they post a message with what 3 to the matching callback; adding
 * first rejects a card number already stored locally with vipid 0.
 */
package cn.ralledor.jxphone.fragment;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.List;

import cn.ralledor.jxphone.MyApplication;
import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.bean.OftenUse;
import cn.ralledor.jxphone.bean.VipUser;
import cn.ralledor.jxphone.config.AppConfig;
import cn.ralledor.jxphone.db.BusLineDao;
import cn.ralledor.jxphone.db.ConfigStore;
import cn.ralledor.jxphone.server.OftenUseServer;
import cn.ralledor.jxphone.ui.handler.ResultCallback;
import cn.ralledor.jxphone.util.IdCardValidator;
import cn.ralledor.jxphone.util.StringChecker;
import cn.ralledor.jxphone.util.StringUtils;
import cn.ralledor.jxphone.util.ValidateUtils;
import cn.ralledor.jxphone.view.LoadingDialog;

/**
 * @ClassName: PassengerEditFragment
 * @Description: 添加乘车人
 */

public class PassengerEditFragment extends BaseFragment implements OnFocusChangeListener {
	@com.ta.a.b
	private Button btn_ok, btn_cance;
	private EditText et_name;
	private EditText et_card_num;
	private TextView fg_edit_title;
	private EditText et_phone;
	private LinearLayout ll1;
	private ConfigStore config;
	private VipUser user;
	private OftenUseServer server;
	/**
	 * Time of the last accepted OK click, in milliseconds; it starts at 0, so the first click
	 * always passes the 3-second gate.
	 */
	private long oldTime;
	LoadingDialog dialog;
	/**
	 * The record being added or edited; saveNewPassenger and updatePassenger change this same
	 * object.
	 */
	OftenUse oftenUse;
	/**
	 * Created in loadData and closed in onDestroy and after each offline duplicate lookup.
	 */
	BusLineDao<OftenUse> sqliteHanler;

	@Override
	public void onDestroy() {
		sqliteHanler.close();
		super.onDestroy();
	}

	/**
	 * 
	 * 字符串为空时返回空串
	 * 
	 * @param str
	 * @return String
	 */
	private String nullToEmpty(String str) {
		// Lets loadData show a blank field instead of a missing value.
		return StringUtils.isEmpty(str) ? "" : str;
	}

	@Override
	protected void loadData() {
		server = new OftenUseServer();
		dialog = new LoadingDialog(activity, server);
		// The activity's data decides the mode: a record means edit, null means add.
		OftenUse old = (OftenUse) activity.getData();
		sqliteHanler = new BusLineDao<OftenUse>(OftenUse.class);
		if (old != null) {
			oftenUse = old;
			String userName = nullToEmpty(oftenUse.getName());
			et_name.setText(userName);
			String userMobile = nullToEmpty(oftenUse.getMobile());
			et_phone.setText(userMobile);
			String cardid = oftenUse.getCardid();
			et_card_num.setText(nullToEmpty(cardid));
			// The title text also serves as the mode flag that onClick compares against "添加乘车人".
			fg_edit_title.setText("修改乘车人");
			btn_ok.setText("确定");
		} else {
			oftenUse = new OftenUse();
			fg_edit_title.setText("添加乘车人");
			btn_ok.setText("确定");
		}
		config = MyApplication.getConfig();
		// The logged-in user, whose id becomes the record's vipid before it is sent to the server.
		user = config.load(VipUser.class);
		// 一开始就使焦点停在手机号
		et_phone.requestFocus();
	}

	/**
	 * Both callbacks are built with this fragment and receive the server results or the offline
	 * messages.
	 */
	private ResultCallback<String> updataHandler = new UpdateHandler(this);

	private ResultCallback<OftenUse> addHandler = new AddHandler(this);

	public void saveNewPassenger(String name, String idcard, String mobile) {
		oftenUse.setCardid(idcard);
		oftenUse.setName(name);
		oftenUse.setMobile(mobile);
		// The card type is set only when adding; updatePassenger leaves it unchanged.
		oftenUse.setCardtype("1");// 默认是身份证;
		if (AppConfig.isLogin) {
			oftenUse.setVipid(user.getUserid());
			server.addOftenUse(oftenUse, addHandler);
		} else {

			String sql = "";
			// If com.ta.b.c.b(idcard) holds, the text goes into the query as it is; otherwise it
			// is quoted with inner single quotes doubled, so 12'3 becomes '12''3'.
			if (com.ta.b.c.b(idcard)) {
				sql = idcard;
			} else {
				// 转义单引号
				sql = "'" + idcard.replace("'", "''") + "'";
			}

			// Looks for offline records (vipid 0) with the same card number; any match stops the
			// add.
			List<OftenUse> ocuseArr = sqliteHanler.query(false, "cardid=" + sql + " AND vipid=0", null, null, null, null);
			if (ocuseArr.size() > 0) {
				MyApplication.showToast("乘车人身份证已存在");
			} else {
				// 未登录时 vipid 置为0
				oftenUse.setVipid("0");
				// An offline record gets the current time in milliseconds, as decimal text, as its
				// id.
				oftenUse.setId(System.currentTimeMillis() + "");
				Message msg = Message.obtain();
				msg.what = 3;
				msg.obj = oftenUse;
				addHandler.sendMessage(msg);
			}
			sqliteHanler.close();
		}
	}

	/**
	 * Unlike adding, no duplicate check is made, and the offline message carries no record in obj.
	 */
	public void updatePassenger(String name, String idcard, String mobile) {
		oftenUse.setCardid(idcard);
		oftenUse.setName(name);
		oftenUse.setMobile(mobile);
		if (AppConfig.isLogin) {
			oftenUse.setVipid(user.getUserid());
			server.updateOftenUse(oftenUse, updataHandler);
		} else {
			Message msg = Message.obtain();
			msg.what = 3;
			updataHandler.sendMessage(msg);
		}
	}

	// 隐藏软键盘
	public void hideKeyboard() {
		getActivity();
		View focus = getActivity().getCurrentFocus();
		// With no focused view there is no window token, so nothing is hidden.
		if (focus == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			long currentTimeMillis = System.currentTimeMillis();
			// 按钮提交间隔 超3s才可进行下一步操作
			if ((currentTimeMillis - oldTime) > 3000) {
				this.oldTime = currentTimeMillis;
				String userName = et_name.getText().toString();
				String idcard = et_card_num.getText().toString(); // 获取输入的用户信息，包括姓名，身份证号 ，手机号码
				String mobile = et_phone.getText().toString();
				if (TextUtils.isEmpty(userName)) { // 输入姓名为空
					MyApplication.showToast("请输入姓名");
					et_name.requestFocus();
				} else if (StringChecker.containsSpace(userName)) {
					MyApplication.showToast("姓名不可以包含空格,请重新填写");
					et_name.setFocusable(true);
				} else if (StringChecker.containsDigit(userName)) {
					MyApplication.showToast("姓名不可以包含数字,请重新填写");
					et_name.setFocusable(true);
				} else if (StringChecker.isEnglish(userName) && (userName.length() < 4 || userName.length() > 30)) {
					MyApplication.showToast("英文姓名4~30个英文");
					et_name.requestFocus();
				} else if (StringChecker.isChinese(userName) && (userName.length() < 2 || userName.length() > 13)) {
					MyApplication.showToast("中文姓名2~15个汉字");
					et_name.requestFocus();
				} else if (TextUtils.isEmpty(idcard)) {
					MyApplication.showToast("请输入身份证号码");
					et_card_num.requestFocus();
				} else if (StringChecker.containsSpace(idcard)) {
					MyApplication.showToast("身份证号码不可以包含空格,请重新填写");
					et_card_num.setFocusable(true);

				} else if (!IdCardValidator.isValid(idcard)) {
					MyApplication.showToast("请输入正确的身份证号!");
					et_card_num.requestFocus();
				} else if (TextUtils.isEmpty(mobile)) { // 手机号码为空
					MyApplication.showToast("请输入手机号");
					et_phone.requestFocus();
				} else if (StringChecker.containsSpace(mobile)) {
					MyApplication.showToast("手机号不可以包含空格,请重新填写");
					et_phone.setFocusable(true);
				} else if (!ValidateUtils.isMobile(mobile)) {
					MyApplication.showToast("手机格式不正确");
					et_phone.requestFocus();
				} else {
					if ("添加乘车人".equals(fg_edit_title.getText().toString())) {
						saveNewPassenger(userName, idcard, mobile);
						hideKeyboard();
					} else { // 修改乘车人
						updatePassenger(userName, idcard, mobile);
						hideKeyboard();
					}
				}
			}
			break;
		case R.id.btn_cance:
			// Cancel leaves this screen by popping the fragment back stack.
			getFragmentManager().popBackStack();
			hideKeyboard();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// 获得焦点
			LayoutParams params = new LayoutParams(0, 0);
			ll1.setLayoutParams(params);

		} else {
			// lostfocus
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			ll1.setLayoutParams(params);
		}
	}

}

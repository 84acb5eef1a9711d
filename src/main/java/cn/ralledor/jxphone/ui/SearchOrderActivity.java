/*
 * Validates an order number and a mobile number typed by the user, then asks OrderServer to look
 * up the order. The reply goes to OrderResultHandler. The LoadingDialog is built around the same
 * server instance.
 */
package cn.ralledor.jxphone.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.ralledor.jxphone.MyApplication;
import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.bean.Orders;
import cn.ralledor.jxphone.server.OrderServer;
import cn.ralledor.jxphone.ui.callback.ResultCallback;
import cn.ralledor.jxphone.util.StringChecker;
import cn.ralledor.jxphone.util.ValidateUtils;
import cn.ralledor.jxphone.view.LoadingDialog;

public class SearchOrderActivity extends BaseActivity {

	@com.ta.a.b
	private EditText et_ordernum_search;
	@com.ta.a.b
	private Button tv_search_order;
	@com.ta.a.b
	private EditText et_phonenum_search;
	LoadingDialog dialog;
	private OrderServer server;
	
	private ResultCallback<Orders> handler = new OrderResultHandler(this); 
	@Override
	public void initViews() {
		setTitleWithButtons(getString(R.string.orderlist_searchbtn), R.drawable.btn_back,  R.drawable.rigth_wz_back);
		server=new OrderServer();
		dialog = new LoadingDialog(this,server);
	}

	@Override
	public void setListenerAction(View v) {
		switch (v.getId()) {
		case R.id.tv_search_order:
			String ordernum=et_ordernum_search.getText().toString().trim();
			String phonenum=et_phonenum_search.getText().toString().trim();
			// Both inputs are trimmed first. Each failed check shows one message, focuses the
			// field and returns before any query.
			if (TextUtils.isEmpty(ordernum)) {
				MyApplication.sendObjMessage("请输入订单号");
				et_ordernum_search.requestFocus();
				return;
			}else if (!StringChecker.isNumeric(ordernum)) {
				MyApplication.sendObjMessage("请输入正确的订单号");
				et_ordernum_search.requestFocus();
				return;
			}else if(StringChecker.isNumeric(ordernum)&&(ordernum.length()<8||ordernum.length()>16)){
				MyApplication.sendObjMessage("请输入8-16位纯数字订单号");
				et_ordernum_search.requestFocus();
				return;
			}else if (TextUtils.isEmpty(phonenum)) {
				MyApplication.sendObjMessage("请输入手机号");
				et_phonenum_search.requestFocus();
				return;
			}else if (!ValidateUtils.isMobileNumber(phonenum)) {
				MyApplication.sendObjMessage("手机号码格式不正确");
				et_phonenum_search.requestFocus();
				return;
			}else if(StringChecker.containsSpace(phonenum)){
				MyApplication.sendObjMessage("手机号不可以包含空格,请重新填写");
				et_phonenum_search.setFocusable(true);
				return;
			}
			// The phone number is passed before the order number, and the result goes to the
			// handler field.
			server.queryOrder(handler, phonenum, ordernum);
			break;
		}
	}
}

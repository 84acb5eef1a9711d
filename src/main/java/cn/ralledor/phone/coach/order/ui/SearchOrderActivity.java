/*
 * Lets a non-member look up one order by its order number and contact phone number. A click on the
 * search button trims both fields and checks them in a fixed order. The first failed check shows a
 * toast, usually moves focus to the bad field, and stops. Only when every check passes does it
 * send the query through OrderServer. The reply comes back to the handler, which drives the
 * loading dialog and either toasts a text result or opens OrderDetailActivity with the Orders it
 * received.
 */
package cn.ralledor.phone.coach.order.ui;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.tool.NameValidator;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.coach.order.api.OrderServer;
import cn.ralledor.phone.coach.order.bean.Orders;

import com.ta.a.b;

public class SearchOrderActivity extends BaseActivity {
    @b
    private EditText et_ordernum_search;
    @b
    private EditText et_phonenum_search;
    @b
    private Button tv_search_order;
    private LoadingDialogHelper dialog;
    private OrderServer server;

    @Override
    public void init() {
        setTitleBarIcons(getString(R.string.title_search_busorder), R.drawable.back, 0);
        server = new OrderServer();
        // The loading dialog is tied to the same server object that runs the query, and the
        // handler below shows and dismisses it.
        dialog = new LoadingDialogHelper(this,server);
        et_ordernum_search.requestFocus();
    }

    @Override
    public void setListenerAction(View view) {
        if (view.getId() == R.id.tv_search_order) {

            String ordernum = et_ordernum_search.getText().toString().trim();
            String phonenum = et_phonenum_search.getText().toString().trim();

            if (TextUtils.isEmpty(ordernum)) {
                MyApplication.showToast("请输入订单号");
                et_ordernum_search.requestFocus();
                return;
            }
            // The order number must be all digits and 8 to 16 characters long. For example,
            // "1234567" fails the length check, and "12345678a" fails the digits check with a
            // different toast.
            if (NameValidator.isNumeric(ordernum)) {
                if (ordernum.length() < 8 || ordernum.length() > 16) {
                    MyApplication.showToast("请输入8-16位纯数字订单号");
                    et_ordernum_search.requestFocus();
                    return;
                }
            } else {
                MyApplication.showToast("请输入正确的订单号");
                et_ordernum_search.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(phonenum)) {
                MyApplication.showToast("请输入订单联系人手机号");
                et_phonenum_search.requestFocus();
                return;
            }
            // Trimming only removes spaces at the ends, so a number such as "138 0000 0000" still
            // reaches this check and is rejected.
            if (NameValidator.containsSpace(phonenum)) {
                MyApplication.showToast("手机号不可以包含空格,请重新填写");
                et_phonenum_search.setFocusable(true);
                return;
            }
            // No dialog is opened here: the server reports progress through the handler's
            // onStatusMessage, which shows the dialog.
            server.queryNonMemberOrders(handler, phonenum, ordernum);
        }
    }

    /**
     * The handler is created as a field, so it already exists before init runs or any click
     * arrives.
     */
    private TypedHandler<Orders> handler = new TypedHandler<Orders>() {

        @Override
        protected void onDataMessage(String resMessage) {
            try {
                // A failed dismiss is caught and printed, so it cannot crash the callback.
                dialog.dismiss(resMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onResult(Orders data) {
            // A successful lookup opens the detail screen and passes the order together with the
            // fixed tag 55 under OrderTAG.
            Intent intent = new Intent(SearchOrderActivity.this,
                    OrderDetailActivity.class);
            intent.putExtra("orders", data);
            intent.putExtra("OrderTAG", 55);
            startActivity(intent);
        }

        @Override
        protected void onStringResult(String data) {
            MyApplication.showToast(data);
        }

        @Override
        protected void onOtherMessage(Message msg) {

        }

        @Override
        protected void onStatusMessage(String statusMsg) {
            dialog.show(statusMsg);
        }
    };
}

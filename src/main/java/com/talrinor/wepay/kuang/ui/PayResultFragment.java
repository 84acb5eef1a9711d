/*
 * Result page shown after payFinished. It reads the stored PayResultResponse from the shared
 * PayData and shows its title and message. The password setup area is shown only when the process
 * code is PAY_SUCCESS and canSetPayPwd is true. Both bar buttons finish the activity, which
 * returns the result payFinished already set. Typing six digits and confirming sends setPayPwd
 * with the order id and the result token. The reply's title and message then replace the shown
 * ones, and the setup area hides on SET_PWD_SUCCESS or clears its input otherwise.
 */
package com.talrinor.wepay.kuang.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrinor.maframe.ResultHandler;
import com.talrinor.wepay.R;
import com.talrinor.wepay.app.ui.BaseFragment;
import com.talrinor.wepay.kuang.controller.PayController;
import com.talrinor.wepay.kuang.model.PayResultResponse;
import com.talrinor.wepay.kuang.model.ProcessCode;
import com.talrinor.wepay.kuang.model.ProcessInfo;
import com.talrinor.wepay.widget.CPActionBar;
import com.talrinor.wepay.widget.CPPayPasswdCheckCode;
import com.talrinor.wepay.widget.MessageToast;

/**
 * 付款结果；付款成功且服务器建议时可设置支付密码，“完成”关闭付款
 */
public final class PayResultFragment extends BaseFragment {
    private TextView titleText;
    private TextView messageText;
    private View setPwdLayout;
    private CPPayPasswdCheckCode payPwdInput;
    private PayData payData;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // uiData is expected to be the activity's PayData, and payResult must already be non-null,
        // as payFinished sets it before opening this page.
        payData = (PayData) uiData;
        View view = inflater.inflate(R.layout.wepay_fragment_payresult, container, false);
        // One listener serves both the close and the operate button, so closing and finishing
        // behave the same.
        View.OnClickListener finishListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.cancelPay();
            }
        };
        CPActionBar actionBar = (CPActionBar) view.findViewById(R.id.bar_title);
        actionBar.setTitleText(getString(R.string.wepay_title_pay_result));
        actionBar.setOperateText(getString(R.string.wepay_finish));
        actionBar.setOperateVisibility(View.VISIBLE);
        actionBar.setCloseClickListener(finishListener);
        actionBar.setOperateClickListener(finishListener);
        titleText = (TextView) view.findViewById(R.id.wepay_txt_result_title);
        messageText = (TextView) view.findViewById(R.id.wepay_txt_result_message);
        setPwdLayout = view.findViewById(R.id.wepay_layout_setpwd);
        payPwdInput = (CPPayPasswdCheckCode) view.findViewById(R.id.input_pay_passwd);
        payPwdInput.setHint(getString(R.string.wepay_hint_setpwd), null);
        view.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPayPwd();
            }
        });
        ProcessInfo info = payData.payResult.processResDto;
        showResult(info);
        // Example: a PAY_FAIL result, or PAY_SUCCESS with canSetPayPwd false, keeps the setup area
        // gone.
        setPwdLayout.setVisibility(ProcessCode.PAY_SUCCESS.equals(info.processCode) && info.canSetPayPwd ? View.VISIBLE : View.GONE);
        return view;
    }

    private void showResult(ProcessInfo info) {
        titleText.setText(info.payResultTitle);
        messageText.setText(info.payResultMessage);
    }

    private void setPayPwd() {
        // Checked locally first. Anything other than exactly six digits marks the box and shows a
        // toast, and no network call is made.
        if (!payPwdInput.isPayCodeValid()) {
            payPwdInput.getPayCodeEdit().markError();
            MessageToast.makeText(getString(R.string.wepay_verify_paypwd), getView()).show();
            return;
        }
        new PayController(activity).setPayPwd(payData.orderId, payData.payResult.processResDto.token, payPwdInput.getPayCode(),
                new ResultHandler<PayResultResponse>() {
                    @Override
                    protected boolean onStart() {
                        // Returns false when offline, after checkNetWork has shown its own toast;
                        // otherwise it shows the progress view and returns true.
                        if (!activity.checkNetWork())
                            return false;
                        activity.showNetProgress(null, getView());
                        return true;
                    }

                    @Override
                    protected void onSuccess(Object obj, String s) {
                        PayResultResponse result = (PayResultResponse) obj;
                        // The reply can arrive after the page has been detached, so it is ignored
                        // then rather than touching views.
                        if (!isAdded() || result == null)
                            return;
                        showResult(result.processResDto);
                        // On any other code the typed password is cleared so it can be entered
                        // again, and the setup area stays visible.
                        if (ProcessCode.SET_PWD_SUCCESS.equals(result.processResDto.processCode))
                            setPwdLayout.setVisibility(View.GONE);
                        else
                            payPwdInput.getPayCodeEdit().setText("");
                    }

                    @Override
                    protected void onFailure(int i, String s) {
                        MessageToast.makeText(s, getView()).show();
                    }

                    @Override
                    protected void onFinish() {
                        // Hides the progress view shown in onStart, whether the call succeeded or
                        // failed.
                        activity.dismissProgress();
                    }
                });
    }
}

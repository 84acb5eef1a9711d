/*
 * Hosts the payment pages in one container. onCreate reads the TradeInfo from the intent, sets a
 * default result, waits for certificate loading behind the progress view, and then opens the
 * order. Each step reply goes through ProcessResultHandler to showProcess, which updates the
 * shared PayData and opens the page for the process code. payFinished records a TradeResultInfo as
 * the activity result, clears the back stack and shows PayResultFragment. Because a result is set
 * first, finishing at any point returns a TradeResultInfo under WePay.PAY_RESULT.
 */
package com.talrinor.wepay.kuang.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.talrinor.wepay.R;
import com.talrinor.wepay.TradeInfo;
import com.talrinor.wepay.TradeResultInfo;
import com.talrinor.wepay.WePay;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.app.net.CertLoader;
import com.talrinor.wepay.kuang.controller.PayController;
import com.talrinor.wepay.kuang.model.ConfirmParam;
import com.talrinor.wepay.kuang.model.PayProcessResult;
import com.talrinor.wepay.kuang.model.PayResultResponse;
import com.talrinor.wepay.kuang.model.ProcessCode;
import com.talrinor.wepay.widget.MessageToast;

/**
 * 付款页面的宿主：先下载证书，再提交商户订单，按服务器返回的步骤打开各页面；
 * 结束时以resultCode 0返回WePay.PAY_RESULT下的TradeResultInfo
 */
public class WePayActivity extends FragmentActivity {
    /** 调用方按resultCode 0读取付款结果 */
    static final int PAY_RESULT_CODE = 0;

    /**
     * Created in onCreate and shared with every page of this payment.
     */
    public PayData payData;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppEnvironment.init(getApplication());
        setContentView(R.layout.wepay_activity);
        progress = findViewById(R.id.wepay_progress);
        payData = new PayData();
        // The intent must carry a TradeInfo under WePay.TRADE_INFO, because the next lines read
        // its fields directly.
        payData.orderInfo = (TradeInfo) getIntent().getSerializableExtra(WePay.TRADE_INFO);
        payData.orderId = payData.orderInfo.tradeNum;
        payData.trackDimension = payData.orderInfo.merchantNum;
        // An empty TradeResultInfo is set up front, so closing before any outcome still returns
        // one under result code 0.
        setResult(PAY_RESULT_CODE, new Intent().putExtra(WePay.PAY_RESULT, new TradeResultInfo()));
        showNetProgress(null, null);
        // The order request is sent only from the load callback, after the progress view shown
        // above is hidden.
        CertLoader.load(this, new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                new PayController(WePayActivity.this).openOrder(payData.orderInfo, new ProcessResultHandler(WePayActivity.this));
            }
        });
    }

    /** 按服务器返回的步骤打开页面 */
    final void showProcess(PayProcessResult result) {
        if (result.processResDto == null)
            return;
        payData.payInfo.update(result, true);
        // A code that matches none of the branches below opens no page.
        String code = result.processResDto.processCode;
        if (ProcessCode.isSmsConfirm(code) || ProcessCode.isPayPwdConfirm(code)) {
            // Each confirm step starts with a fresh ConfirmParam and asks the page to refresh its
            // check code.
            payData.confirmParam = new ConfirmParam();
            payData.needRefreshCheckCode = true;
            startFragment(new ConfirmFragment());
        } else if (ProcessCode.SELECT_BANK_CARD.equals(code)) {
            startFragment(new ChooseBankFragment());
        } else if (ProcessCode.INPUT_CARD_AND_MOBILE.equals(code) || ProcessCode.INPUT_BANK_CARD_INFO.equals(code)) {
            startFragment(new BankCardFragment());
        } else if (ProcessCode.isSignFail(code)) {
            startFragment(new SignFailFragment());
        } else if (ProcessCode.RESULT.equals(code)) {
            // A RESULT step carries its outcome in processResDto, so it is wrapped in a response
            // and finished the same way as a confirm reply.
            PayResultResponse response = new PayResultResponse();
            response.processResDto = result.processResDto;
            payFinished(response);
        }
    }

    /** 付款结束：记下返回给调用方的结果，显示结果页 */
    final void payFinished(PayResultResponse response) {
        TradeResultInfo resultInfo = new TradeResultInfo();
        // 1 only when the code equals PAY_SUCCESS, otherwise 0.
        resultInfo.resultStatus = ProcessCode.PAY_SUCCESS.equals(response.processResDto.processCode) ? 1 : 0;
        resultInfo.token = response.processResDto.token;
        setResult(PAY_RESULT_CODE, new Intent().putExtra(WePay.PAY_RESULT, resultInfo));
        payData.payResult = response;
        // Popping every stacked step first means back on the result page closes the payment
        // instead of returning to an earlier step.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // commitAllowingStateLoss lets this run from a network callback even after the activity
        // state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.wepay_fragment_container, new PayResultFragment()).commitAllowingStateLoss();
    }

    /** 关闭付款，返回已记下的结果 */
    public final void cancelPay() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back returns to the previous step while one is stacked; on the first page it ends the
        // payment.
        if (!getSupportFragmentManager().popBackStackImmediate())
            cancelPay();
    }

    public final void startFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.wepay_fragment_container, fragment);
        // The first page is not stacked, so back from it closes the payment rather than leaving an
        // empty container.
        if (getSupportFragmentManager().findFragmentById(R.id.wepay_fragment_container) != null)
            transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /** clockwise为切换的方向 */
    public final void startRotateFragment(boolean clockwise, Fragment fragment) {
        // clockwise picks a slide-in or a fade-in for the entering page; popping uses fade-in and
        // slide-out-right.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(clockwise ? android.R.anim.slide_in_left : android.R.anim.fade_in,
                        android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.slide_out_right)
                .replace(R.id.wepay_fragment_container, fragment).addToBackStack(null).commit();
    }

    public final void backRotateFragment(boolean clockwise) {
        getSupportFragmentManager().popBackStackImmediate();
    }

    public final void startFadeInOutFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.wepay_fragment_container, fragment).addToBackStack(null).commit();
    }

    /** 显示在当前页面之上 */
    public final void startDialogFragment(Fragment fragment) {
        // Adds on top in the dialog container without replacing anything, so the page below stays;
        // closeDialogFirstFragment pops it.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.wepay_dialog_container, fragment).addToBackStack(null).commit();
    }

    public final void closeDialogFirstFragment() {
        getSupportFragmentManager().popBackStackImmediate();
    }

    public final boolean checkNetWork() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // When offline it shows a toast and returns false, which the handlers' onStart return in
        // turn.
        if (info != null && info.isConnected())
            return true;
        MessageToast.makeText(getString(R.string.wepay_net_error), null).show();
        return false;
    }

    public final void showNetProgress(String message, View anchor) {
        progress.setVisibility(View.VISIBLE);
    }

    public final void dismissProgress() {
        progress.setVisibility(View.GONE);
    }
}

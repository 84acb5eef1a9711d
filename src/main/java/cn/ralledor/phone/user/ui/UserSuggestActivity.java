/*
 * Collects a suggestion and an optional contact number, checks them, and sends them through
 * AdviceServer. The server reports back through a TypedHandler: status messages open the loading
 * dialog and data messages close it. A string result is shown as a toast, and an object result
 * opens a non-cancelable success dialog whose OK button closes the screen.
 */
package cn.ralledor.phone.user.ui;

import android.app.Dialog;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.tool.NameValidator;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.Logger;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.user.account.AdviceServer;

import com.ta.a.b;

/**
 * 意见建议
 */
public class UserSuggestActivity extends BaseActivity  {
    @b
    private Button btn_commint;

    private AdviceServer suggestServer;
    private EditText et_suggestcontact;
    private EditText et_suggestcontent;

    /**
     * Bound to suggestServer in init, so init must run before any submit.
     */
    private LoadingDialogHelper progressDialog;

    /**
     * Kept as a field so the OK button listener can check and dismiss it; a new Dialog replaces it
     * on each success.
     */
    private Dialog successDialog;

    @Override
    public void init() {
        setTitleBarIcons(getString(R.string.title_user_suggestion), R.drawable.back, 0);
        suggestServer = new AdviceServer();
        progressDialog = new LoadingDialogHelper(this, suggestServer);
    }

    @Override
    public void setListenerAction(View v) {
        if (v.getId() == R.id.btn_commint) {
            String content = et_suggestcontent.getText().toString();
            String contact = et_suggestcontact.getText().toString();
            Logger.error("UserSuggestActivity", "建议:" + content + "\n联系方式:" + contact);
            // Content is required; contact may be blank, but a non-blank contact must pass
            // NameValidator.isMobile, e.g. "abc" is rejected with a toast and nothing is sent.
            if (!StringUtils.isEmpty(content)) {
                if (StringUtils.isEmpty(contact) || NameValidator.isMobile(contact)) {
                    submitSuggestion(content, contact);
                } else {
                    MyApplication.showToast("请输入正确的手机号");
                }
            } else {
                MyApplication.showToast("请先填写宝贵的意见和建议~");
            }
        }
    }

    /**
     * Description: 提交建议
     */
    private void submitSuggestion(String content, String contact) {
        // The call returns at once; the overrides below are invoked later through TypedHandler as
        // the request moves on.
        suggestServer.submitAdvice(content,contact, new TypedHandler() {
            @Override
            protected void onResult(Object obj) {
                  handleSubmitSuccess((String) obj);
            }

            @Override
            protected void onStringResult(String message) {
                MyApplication.showToast(message);
            }

            @Override
            protected void onDataMessage(String tip) {
                try {
                    // Exceptions from dismiss are caught and printed rather than thrown out of the
                    // handler.
                    progressDialog.dismiss(tip);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onOtherMessage(Message msg) {

            }

            @Override
            protected void onStatusMessage(String tip) {
                progressDialog.show(tip);
            }

            /**
             * Description: 处理提交建议返回结果
             */
            protected void handleSubmitSuccess(String message) {
                showSuccessDialog();
            }
        });

    }


    private void showSuccessDialog() {
        successDialog = new Dialog(this, R.style.tip_dialog_update);
        View view = getLayoutInflater().inflate(R.layout.dialog_suggest_success, null);
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check means a tap after dismissal does nothing, so finish runs
                // once.
                if (successDialog != null && successDialog.isShowing()) {
                    successDialog.dismiss();
                    finish();
                }
            }
        });

        successDialog.setContentView(view);
        // Back press cannot close the dialog, so the OK button is its only way out, and that
        // button finishes the screen.
        successDialog.setCancelable(false);
        successDialog.show();
    }

}

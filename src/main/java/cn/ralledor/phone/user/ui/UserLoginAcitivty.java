/*
 * Shows the login screen unless CoachState.isLoaded says an account is already logged in. In that
 * case it opens HomeGroupActivity on tab 4 and closes. When setMsg reports a finished login task,
 * the "loginfrom" extra picks the exit: 1 opens HomeGroupActivity on tab 2, 2 or 3 return
 * RESULT_OK to the caller, and any other value just finishes.
 */
package cn.ralledor.phone.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.ui.HomeGroupActivity;

public class UserLoginAcitivty extends BaseActivity {



    private final int THRIDLOGIN = 50;// 三方登录

    /**
     * Task ids compared in setMsg; both 50 and 51 count as a completed login.
     */
    private final int LOGIN = 51;

    @Override
    public void init() {

        setTitleBarTexts("登录", "", "注册", R.drawable.back, 0);
        if (!CoachState.isLoaded) {
            showLoginFragment();
        }else {
            MyApplication.showToast("当前已有账号登录");
            Intent intent = new Intent();
            intent.setClass(this, HomeGroupActivity.class);
            intent.putExtra("homegroup_tag", 4);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void setListenerAction(View v) {


    }

    @Override
    protected void onResume() {
        super.onResume();
        // A value of 1 replaces the title bar through setTitleBarIcons, which is given no
        // right-hand text, unlike the "注册" set in init.
        int loginOrRegister = getIntent().getIntExtra("loginOrRegister", 0);
        if (1 == loginOrRegister) {
            setTitleBarIcons("登录", R.drawable.back, 0);
        }
    }

    @Override
    public void setMsg(Object info, int taskId) {
        super.setMsg(info, taskId);

        // 登陆成功之后
        if (taskId == LOGIN || taskId == THRIDLOGIN) {
            // 根据登录来源跳转或回传结果
            if (1 == getIntent().getIntExtra("loginfrom", 0)) {
                Intent intent = new Intent();
                intent.setClass(this, HomeGroupActivity.class);
                intent.putExtra("homegroup_tag", 2);
                startActivity(intent);
                finish();
            }  else if (2 == getIntent().getIntExtra("loginfrom", 0)) {
                setResult(Activity.RESULT_OK);
                finish();
            } else if (3 == getIntent().getIntExtra("loginfrom", 0)) {
                setResult(Activity.RESULT_OK);
                finish();
            }  else {
                finish();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult leaves the caller with RESULT_CANCELED, so callers using
        // loginfrom 2 or 3 can tell a back press from a login.
        finish();
    }

}

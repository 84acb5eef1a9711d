/*
 * Shows the signed-in user's account details and lets the user edit nickname, real name, ID number
 * and gender, then saves them. init sets up config, a UserAccountApi and a loading dialog, fills
 * the fields from the VipUser that showUserInfo obtains from config, and builds the gender dialog.
 * On the commit button the fields are validated in order, copied onto that same user object and
 * sent with saveUserInfo. The typed handler shows and dismisses the loading dialog on status and
 * data messages, and on a result it writes the user back to config and closes the page.
 */
package cn.ralledor.phone.user.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.tool.NameValidator;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.net.PreferencesStore;
import cn.ralledor.phone.user.account.UserAccountApi;
import cn.ralledor.phone.user.bean.VipUser;

import com.ta.a.b;

/**
 *  账号信息页面
 */
@SuppressLint("ResourceAsColor")
public class AccountInforActivity extends BaseActivity {
    @b
    private TextView et_realaccount;// 登录账号
    @b
    private EditText et_nikename;// 昵称
    @b
    private EditText et_name;// 真实姓名
    @b
    private EditText et_card;// 证件号码
    @b
    private TextView et_gender;// 性别
    @b
    private View ll_choice_gender;// 点击性别布局
    @b
    private Button btn_commit_reset;// 确认修改
    @b
    private RadioGroup rg_gender;// 性别选择组
    @b
    private RadioButton rb_none, rb_man, rb_woman;
    /**
     * Indexed by genderChoice, with 0, 1 and 2 mapping to the same positions, so the resource
     * array needs at least three entries.
     */
    private String[] genderStrings;//性别arrays;
    /**
     * Built in createGenderDialog and reused; showGenderDialog rebuilds it only when it is null.
     */
    private Dialog choiceDialog;
    /**
     * Only 0, 1 and 2 are ever assigned, each time together with the matching text in et_gender.
     */
    private int genderChoice = 2;// 0是女,1是男,2不填写
    /**
     * Shown and dismissed by the handler's status and data callbacks.
     */
    private LoadingDialogHelper dialog;

    private PreferencesStore config;
    /**
     * Edited in place before the save request, so it already holds the new values when
     * saveAndFinish stores it.
     */
    private VipUser user;
    private UserAccountApi server;

    /**
     * The order matters. config must exist before showUserInfo loads the user, and server before
     * the dialog that is given it.
     */
    @Override
    public void init() {
        setTitleBarIcons(getString(R.string.title_search_account), R.drawable.back, 0); // 设置头标题
        genderStrings = getApplicationContext().getResources().getStringArray(R.array.genderarray);
        config = MyApplication.initDbHelper();
        server = new UserAccountApi();
        dialog = new LoadingDialogHelper(this, server);
        showUserInfo();
        createGenderDialog();
    }

    // 显示用户信息
    private void showUserInfo() {
        user = config.a(VipUser.class);
        // Each field is compared with the literal text "null", not a null reference; a real null
        // goes to the else branch and is passed to setText.
        if ("null".equals(user.getUsername())) {// 显示登录号码
            et_realaccount.setText(" ");
        } else {
            et_realaccount.setText(user.getUsername());
        }
        // The read-only account view is made focusable and given focus, so the page opens with
        // focus there rather than in an edit field.
        et_realaccount.setFocusableInTouchMode(true);
        et_realaccount.setFocusable(true);
        et_realaccount.requestFocus();
        if ("null".equals(user.getUsernickname())) {
            // A nickname of "null" is replaced by a default nickname, whereas real name and ID
            // number are left empty.
            et_nikename.setText("尊敬的会员");// 昵称
        } else {
            et_nikename.setText(user.getUsernickname());
        }
        if ("null".equals(user.getRealname())) {
            et_name.setText("");// 真实姓名
        } else {
            et_name.setText(user.getRealname());
        }
        if ("null".equals(user.getIdnum())) {
            et_card.setText("");// 证件号码
        } else {
            et_card.setText(user.getIdnum());
        }
        // Sex "0" and "1" select entries 0 and 1; anything else, including null or "2", shows
        // entry 2 and sets genderChoice to 2.
        String selectGender = user.getSex();
        if ("0".equals(selectGender)) {
            et_gender.setText(genderStrings[0]);
            genderChoice = 0;
        } else if ("1".equals(selectGender)) {
            et_gender.setText(genderStrings[1]);
            genderChoice = 1;
        } else {
            et_gender.setText(genderStrings[2]);
            genderChoice = 2;
        }
    }

    @Override
    public void setListenerAction(View view) {
        // The gender text and its surrounding layout both open the gender dialog; only the commit
        // button runs validation.
        switch (view.getId()) {
            case R.id.et_gender:
            case R.id.ll_choice_gender:
                showGenderDialog();
                break;
            case R.id.btn_commit_reset:
                // Checks run on nickname, then real name, then ID number; the first failure shows
                // a toast and returns without sending anything.
                String realName = et_name.getText().toString();
                String userName = et_nikename.getText().toString();
                if (TextUtils.isEmpty(userName)) {
                    MyApplication.showToast("请填写昵称");
                    et_nikename.setFocusable(true);
                    return;
                } else {
                    if (NameValidator.containsWhitespace(userName)) {
                        MyApplication.showToast("昵称不可以包含空格,请重新填写");
                        et_nikename.setFocusable(true);
                        return;
                    }

                    // Length is counted in chars: "ab" passes, while "a" and "abcdef" fail.
                    if (userName.length()<2||userName.length()>5){
                        MyApplication.showToast("昵称的长度2~5个字符！");
                        et_nikename.setFocusable(true);
                        return;
                    }
                }

                if (TextUtils.isEmpty(realName)) {
                    MyApplication.showToast("请填写真实姓名");
                    et_name.setFocusable(true);
                    return;
                } else {
                    if (NameValidator.containsWhitespace(realName)) {
                        MyApplication.showToast("姓名不可以包含空格,请重新填写");
                        et_name.setFocusable(true);
                        return;
                    }
                    if (NameValidator.containsSpecialChar(realName)){
                        MyApplication.showToast("姓名不可以包含特殊字符,请重新填写");
                        et_name.setFocusable(true);
                        return;
                    }

                    if (NameValidator.containsDigit(realName)){
                        MyApplication.showToast("姓名不可以包含数字,请重新填写");
                        et_name.setFocusable(true);
                        return;
                    }

                    // Length limits apply only when NameValidator classes the name as English or
                    // Chinese; a name in neither class passes at any length. For an English name,
                    // "Tom" (3) is rejected and "Tomas" (5) passes.
                    if (NameValidator.isEnglishName(realName)){
                        if (realName.length()<4){
                            MyApplication.showToast("英文姓名4~30个英文");
                            et_name.setFocusable(true);
                            return;
                        }

                        if (realName.length()>30){
                            MyApplication.showToast("英文姓名4~30个英文");
                            et_name.setFocusable(true);
                            return;
                        }
                    }

                    if (NameValidator.isChineseName(realName)){
                        // Chinese names must have 2 to 15 chars.
                        if (realName.length()<2||realName.length()>15){
                            MyApplication.showToast("中文姓名2~15个汉字");
                            et_name.requestFocus();
                            return;
                        }
                    }
                    // Both names are written to user only after both pass, but before the ID
                    // number is checked, so a failing ID leaves these two already changed while
                    // idnum and sex are not.
                    user.setUsernickname(userName);
                    user.setRealname(realName);
                }

                String IDNumber = et_card.getText().toString();// 证件号码（身份证）
                // Only emptiness, whitespace and special characters are checked; no length or
                // format rule is applied.
                if (TextUtils.isEmpty(IDNumber)) {
                    MyApplication.showToast("请输入证件号码");
                    et_card.setFocusable(true);
                    return;
                } else {
                    if (NameValidator.containsWhitespace(IDNumber)){
                        MyApplication.showToast("证件号码不可以包含空格,请重新填写");
                        et_card.setFocusable(true);
                        return;
                    }
                    if (NameValidator.containsSpecialChar(IDNumber)){
                        MyApplication.showToast("证件号码不可以包含特殊字符,请重新填写");
                        et_card.setFocusable(true);
                        return;
                    }

                }
                user.setIdnum(IDNumber);
                // Maps genderChoice one-to-one onto the sex string; since only 0 to 2 are ever
                // assigned, the default branch is not reached.
                switch (genderChoice) {
                    case 0:
                        user.setSex("0");
                        break;
                    case 1:
                        user.setSex("1");
                        break;
                    case 2:
                        user.setSex("2");
                        break;
                    default:
                        break;
                }
                // The outcome returns through handler, whose onResult stores user and finishes the
                // activity.
                server.saveUserInfo(user, handler);
                break;
        }
    }

    // 创建性别选择对话框
    private void createGenderDialog() {
        // 设置性别弹出框
        choiceDialog = new Dialog(this, R.style.tip_dialog_update);// 创建Dialog并设置样式主题
        // Inflated with a null parent, then set as the dialog's content; the four buttons share
        // genderChoiceListener, which tells them apart by id.
        View layout = this.getLayoutInflater().inflate(R.layout.choice_gender_dialog, null);
        Button managender = (Button) layout.findViewById(R.id.gender_man);
        Button womanGender = (Button) layout.findViewById(R.id.gender_woman);
        Button nonGender = (Button) layout.findViewById(R.id.gender_none);
        Button btnCancle = (Button) layout.findViewById(R.id.gender_cancle);
        managender.setOnClickListener(genderChoiceListener);
        womanGender.setOnClickListener(genderChoiceListener);
        nonGender.setOnClickListener(genderChoiceListener);
        btnCancle.setOnClickListener(genderChoiceListener);
        // Not cancelable, so the back key and outside taps do not close it; one of the four
        // buttons has to close it.
        choiceDialog.setCancelable(false);
        choiceDialog.setContentView(layout);
    }

    // 显示性别选择对话框
    private void showGenderDialog() {
        // Shows the existing dialog unless it is already showing; when it is null, it is created
        // and this method calls itself once, now taking the first branch.
        if (choiceDialog != null) {
            if (!choiceDialog.isShowing()) {
                choiceDialog.show();
            }
        } else {
            createGenderDialog();
            showGenderDialog();
        }
    }

    private View.OnClickListener genderChoiceListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each gender button sets genderChoice and the shown text to the same index: woman 0,
            // man 1, none 2.
            switch (v.getId()) {
                case R.id.gender_woman:
                    genderChoice = 0;
                    et_gender.setText(genderStrings[0]);
                    if (choiceDialog != null && choiceDialog.isShowing()) {
                        choiceDialog.dismiss();
                    }
                    break;
                case R.id.gender_man:
                    genderChoice = 1;
                    et_gender.setText(genderStrings[1]);
                    if (choiceDialog != null && choiceDialog.isShowing()) {
                        choiceDialog.dismiss();
                    }
                    break;
                case R.id.gender_none:
                    genderChoice = 2;
                    et_gender.setText(genderStrings[2]);
                    if (choiceDialog != null && choiceDialog.isShowing()) {
                        choiceDialog.dismiss();
                    }
                    break;
                // Cancel only dismisses and leaves genderChoice unchanged; it falls through to
                // default, which does nothing more.
                case R.id.gender_cancle:
                    if (choiceDialog != null && choiceDialog.isShowing()) {
                        choiceDialog.dismiss();
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Status messages show the loading dialog with their hint, data messages dismiss it, a result
     * saves and finishes, and a string result is shown as a toast.
     */
    private TypedHandler<String> handler = new TypedHandler<String>() {

        @Override
        protected void onResult(String message) {

            saveAndFinish(message);
        }

        @Override
        protected void onStatusMessage(String hint) {
            dialog.show(hint);
        }

        @Override
        protected void onDataMessage(String hint) {
            try {
                // An exception from dismiss is printed and not rethrown.
                dialog.dismiss(hint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void saveAndFinish(String result) {
            // The result string is ignored; the in-memory user already holds the edited values and
            // is stored before the page closes.
            config.saveObject(user);
            finish();
        }

        @Override
        protected void onStringResult(String message) {
            MyApplication .showToast(message);
        }

        @Override
        protected void onOtherMessage(Message msg) {

        }
    };
}

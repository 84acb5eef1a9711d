/*
 * Base class for the app's screens, built around a fixed order of steps in onCreate. It first
 * decides from the manifest theme whether to use a custom title bar, then registers the instance
 * in the shared static list and as the application context, and calls the onPreCreate hook. Next
 * it loads a layout named after the class and installs the title bar, then ends with the
 * subclass's initViews. Each setContentView overload binds the subclass's View fields to views
 * whose id names match the field names. Clicks on the two title buttons go to
 * onBackClick/onNextClick, and every other click goes to setListenerAction.
 */
package cn.ralledor.jxphone.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import cn.ralledor.jxphone.MyApplication;
import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.ui.view.MyView;
import cn.ralledor.jxphone.util.LogUtil;
import cn.ralledor.jxphone.util.NetworkChecker;
import cn.ralledor.jxphone.util.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Activity的基类
 * <p/>
 * 里面通过反射按字段名绑定控件，带注解的控件统一注册点击事件。
 * 标题栏按钮以外的点击交给子类的setListenerAction()方法处理。
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Activity堆栈
     */
    public static ArrayList<Activity> activityStack = new ArrayList<Activity>();
    // 是否加载默认布局文件
    private boolean loadDefautLayout = true;

    /**
     * Read once per instance, while the activity is being constructed, from the stored settings
     * under key "onOroff", defaulting to true.
     */
    private boolean mSwitchOn = MyApplication.getDbHelper().getBoolean("onOroff", true);

    /**
     * Holds whatever was last passed to setMsg; getMsg returns it.
     */
    private Object msg;

    private boolean showTitel = true;

    /**
     * 初始化标题设置
     */
    private void initTitleFeature() {
        // showTitel stays true if the lookup fails, so a missing manifest entry still requests the
        // custom title.
        try {
            // Compares this activity's manifest theme resource id with one fixed id; any other
            // theme, or none (0), turns the custom title off.
            ActivityInfo infos = getPackageManager().getActivityInfo(
                    new ComponentName(this, getClass()),
                    PackageManager.GET_ACTIVITIES);
            // 只有使用带标题栏主题的Activity才显示自定义标题
            showTitel = infos.theme == 2131230720;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // requestWindowFeature only works before content is added, which is why onCreate calls
        // this method ahead of super.onCreate and any setContentView.
        if (showTitel) {
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        }
    }

    /**
     * Looked up in onCreate after the title layout is installed; setTitle only touches it when
     * showTitel is true.
     */
    private TextView tv_title;

    /**
     * Set in onCreate before loadLayoutFromName runs, because both it and bindViews resolve
     * resource names through these two fields.
     */
    private Resources resource;
    private String pkgName;

    /**
     * 根据类名加载布局文件
     */
    @SuppressLint("DefaultLocale")
    private void loadLayoutFromName() {
        // Any setContentView override clears this flag, so a layout a subclass already set (for
        // example in onPreCreate) is not replaced.
        if (loadDefautLayout) {
            String layoutName = getClass().getName();
            // Drops the last 8 characters, the length of "Activity". For example,
            // cn.ralledor.jxphone.ui.LoginActivity becomes "login" and loads R.layout.login. Class
            // names must end in "Activity".
            layoutName = layoutName.substring(0, layoutName.length() - 8);
            // split takes a regular expression, so the dot is escaped to split on literal dots.
            String[] names = layoutName.split("\\.");
            // The whole simple name is lowercased, so ChangePasswordActivity maps to the layout
            // name "changepassword".
            layoutName = names[names.length - 1].toLowerCase(Locale.getDefault());
            // getIdentifier returns 0 when no such layout exists; the activity then has no content
            // view unless the subclass sets one itself.
            int id = resource.getIdentifier(layoutName, "layout", pkgName);
            if (id != 0) {
                setContentView(id);
            }
        }
    }

    /**
     * 初始化
     */
    public abstract void initViews();

    /**
     * 处理标题栏按钮以外的点击事件
     */
    public abstract void setListenerAction(View v);

    /**
     * 返回一个带参数的字符串
     *
     * @param string
     * @param params
     * @return
     */
    public String getFormattedString(int string, String... params) {
        // All arguments are Strings, so the placeholders in the string resource must accept
        // strings, such as %s; a %d placeholder would throw IllegalFormatConversionException.
        return String.format(getString(string), params);
    }

    /**
     * 返回字符串，空则返回长度为0的字符串
     */
    public String nullToEmpty(String string) {
        // Whatever StringUtils.isEmpty treats as empty comes back as ""; any other value is
        // returned unchanged.
        if (StringUtils.isEmpty(string))
            string = "";
        return string;
    }

    /**
     * 隐藏输入法
     *
     * @param token 接收自用户事件输入的窗口令牌,最好是对应于View的getWindowToken()
     */
    public void hideKeyboard(IBinder token) {
        // A view that is not attached to a window has a null token, so the call is skipped instead
        // of passed to the input method manager.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard only if the user did not open it explicitly.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 标题的左边导航按钮
     */
    protected Button backButton;
    /**
     * 标题的右边导航按钮
     */
    protected Button nextButton;

    /**
     * 左边导航按钮点击监听事件
     */
    protected void onBackClick(Button backButton) {
        // 默认为点击返回按钮直接finish
        finish();
    }

    /**
     * 右边导航按钮点击监听事件
     */
    protected void onNextClick(Button nextButton) {
        // 默认跳转到PhoneScheduleSearchActivity并关闭当前界面
        startActivity(new Intent(this, PhoneScheduleSearchActivity.class));
        // Finishing after the start removes this screen from the back stack, so Back from the
        // search screen does not return here.
        finish();
    }

    /**
     * 设置标题和左右某个按钮
     */
    public void setTitleWithButtons(CharSequence title, int leftIconId, int rightIconId) {
        // Without the custom title the buttons are never looked up, so backButton and nextButton
        // stay null and only the title text is set.
        if (showTitel) {
            backButton = (Button) findViewById(R.id.topbar_left_btn);
            nextButton = (Button) findViewById(R.id.topbar_right_btn);
/* ****************
 *  左边的按钮
	 */
            if (leftIconId > 0) {
                backButton.setCompoundDrawablesWithIntrinsicBounds(leftIconId, 0, 0, 0);
                backButton.setOnClickListener(this);
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setOnClickListener(null);
                backButton.setVisibility(View.INVISIBLE);
            }
/* ****************
 *  右边的按钮
 */
            if (rightIconId > 0) {
                // The icon goes in the right-hand drawable slot, so it sits at the right edge of
                // the button.
                nextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightIconId, 0);
                nextButton.setOnClickListener(this);
                nextButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setOnClickListener(null);
                nextButton.setVisibility(View.INVISIBLE);
            }
        }
        setTitle(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击左侧的按钮
            case R.id.topbar_left_btn:
                // Passes the field filled by setTitleWithButtons, so subclasses that override
                // onBackClick receive the same button that was clicked.
                onBackClick(backButton);
                LogUtil.log("左面的按钮");
                break;
            // 点击右侧的按钮
            case R.id.topbar_right_btn:
                onNextClick(nextButton);
                LogUtil.log("右面的按钮");
                break;
            default:
                // Every other clickable view, such as the annotated fields wired in bindViews, is
                // passed to the subclass.
                setListenerAction(v);
                break;
        }
    }

    /**
     * 跳转到另一个Activity，并可以设置Intent的flags
     *
     * @param cls
     * @param flags
     */
    public void jumpTo(Class<? extends Activity> cls, int flags) {
        // Reuses the Intent that started this activity, so its extras and data are carried to the
        // target, and setClass only changes the destination.
        Intent i = getIntent();
        i.setClass(this, cls);
        // setFlags replaces the whole flag set; a flags value of 0 or less keeps the flags already
        // on the reused Intent.
        if (flags > 0)
            i.setFlags(flags);
        startActivity(i);
    }

    public void setMsg(Object msg, int flags) {
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle arg0) {
        // Must come before super.onCreate, because window features have to be requested before any
        // content exists.
        initTitleFeature();
        super.onCreate(arg0);

        Context baseContext = getBaseContext();
        if (baseContext == null) {
            throw new IllegalStateException(
                    "System services not available to Activities before onCreate()");
        }
        MyApplication.setAppContext(baseContext);
        // The contains check keeps each instance in the list only once; onDestroy removes it
        // again.
        if (!activityStack.contains(this)) {
            activityStack.add(this);
        }
        //将APP上下文设置为当前界面Context
        MyApplication.setContext(this);

        // Runs before resource and pkgName are set and before the default layout is loaded, so a
        // layout set here stops the name-based loading.
        onPreCreate();

        // Both fields must be ready before loadLayoutFromName, which also triggers bindViews
        // through setContentView.
        resource = getResources();
        pkgName = getPackageName();
        loadLayoutFromName(); // 加载布局文件
        if (showTitel) {
            // Installs title_bar into the title area requested earlier; it is done after the
            // content view is set.
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
        }
        // Looked up only after the title layout is in place, so the custom title's text view can
        // be found.
        tv_title = (TextView) findViewById(R.id.tv_title);

        Log.v("SysLog", "执行判断网络设置任务");
        NetworkChecker.check(this);

        // Called last, after layout loading and field binding, so the subclass's annotated view
        // fields are already filled.
        initViews(); // 初始化变量，控件
    }

    /**
     * onCreate()中加载布局之前调用的预处理，供子类做准备动作。
     * 默认为空实现
     */
    protected void onPreCreate() {

    }

    @Override
    protected void onDestroy() {
        LogUtil.log(getClass().getName() + ".onDestroy()");
        super.onDestroy();
        // Removal from the shared list happens on every destroy, so the list holds only activities
        // that have not been destroyed.
        activityStack.remove(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each of the three overloads clears the default-layout flag and rebinds the fields after
        // the new content is set.
        loadDefautLayout = false;
        bindViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        loadDefautLayout = false;
        bindViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        loadDefautLayout = false;
        bindViews();
    }

    /**
     * 绑定控件
     */
    protected void bindViews() {
        // getDeclaredFields covers only fields declared on the concrete subclass, so View fields
        // inherited from superclasses are not bound.
        Class<?> targetClass = getClass();
        for (Field outterField : targetClass.getDeclaredFields()) {
            try {
                // 是否为View
                if (View.class.isAssignableFrom(outterField.getType())) {
                    outterField.setAccessible(true);
                    // The field name must equal the view id name, so field et_secret_old binds to
                    // R.id.et_secret_old; an unknown name gives id 0.
                    int id = resource.getIdentifier(outterField.getName(), "id", pkgName);
                    outterField.set(this, findViewById(id));
                    View value = (View) outterField.get(this);
                    if (value == null) {
                        // Thrown only to be caught below, so a view field with no matching id is
                        // logged and the loop moves on to the next field.
                        throw new Exception("Field:" + outterField.getName() + "布局文件中找不到与之ID匹配的");
                    }
                    // 是否使用了事件注解
                    if (outterField.isAnnotationPresent(com.ta.a.b.class)) {
                        value.setOnClickListener(this);
                    }
                }
            } catch (Exception e) {
                // A failure on one field is printed and does not stop binding of the remaining
                // fields.
                e.printStackTrace();
            }
        }
    }


    public Object getMsg() {
        return msg;
    }

    @Override
    public void setTitle(CharSequence title){
        // When the custom title is off, only the framework title is updated.
        if (showTitel) {
            tv_title.setText(title);
        }
        super.setTitle(title);
    }
    public void dismiss(View view) {
        // Only MyView instances pop the top fragment back-stack entry and hide the keyboard; any
        // other view is ignored.
        if (view instanceof MyView) {
            getSupportFragmentManager().popBackStack();
            hideKeyboard(view.getWindowToken());
        }
    }


}

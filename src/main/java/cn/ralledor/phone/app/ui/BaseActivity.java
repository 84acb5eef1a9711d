/*
 * Provides the shared base for the app's screens, and keeps every live instance in a static list
 * until it is destroyed. onCreate runs in a fixed order: it decides on the custom title, records
 * the contexts, and loads a layout named after the class. It then finds the title view, checks the
 * network, and finally calls the subclass's init(). Every setContentView overload stops the
 * name-based layout and injects View fields by matching each field name to a view id. Clicks on
 * the title-bar buttons go to onLeftButtonClick and onRightButtonClick, and every other click goes
 * to setListenerAction.
 */
package cn.ralledor.phone.app.ui;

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
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.util.Logger;
import cn.ralledor.phone.app.util.NetworkUtils;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.view.MyView;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.ui.HomeGroupActivity;
import cn.ralledor.phone.user.bean.VipUser;
import cn.ralledor.phone.user.view.LoginFragment;

import com.ta.a.b;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Title: 基础Activity<br>
 */
public abstract class BaseActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * 管理Acttivity销毁的集合
	 */
	public static ArrayList<Activity> activities = new ArrayList<Activity>();

	/**
	 * Cleared by every setContentView overload, so a layout set before loadLayoutByName runs stops
	 * the class-name layout from being loaded.
	 */
	private boolean loadDefautLayout = true;
	/**
	 * True only when this activity's manifest theme is R.style.title_style; it gates every access
	 * to the custom title-bar views.
	 */
	public boolean customTitle = false;
	private String pkgName;
	private Resources resource;
	private TextView tv_title;
	/**
	 * Stored by setMsg and returned unchanged by getMsg.
	 */
	private Object msg;
	/**
	 * Filled only by setTitleBarIcons or setTitleBarTexts, so they stay null until one of those
	 * runs on a custom-title screen.
	 */
	protected TextView leftButton, rightButton;
	protected String rightText;// 右边按钮显示的内容
	private boolean mSwitchOn = MyApplication.initDbHelper().getBoolean(
			"onOroff", true);
	
	/**
	 * 设置是否按类名自动加载布局
	 * @param load
	 */
	protected void setLoadDefaultLayout(boolean load) {
		this.loadDefautLayout = load;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must run before super.onCreate, because requestWindowFeature is only accepted before the
		// window's content is created.
		initTitleStyle();

		super.onCreate(savedInstanceState);

		Context baseContext = getBaseContext();
		// 系统服务在onCreate之前不可用，此时抛出IllegalStateException
		if (baseContext != null) {
			MyApplication.setAppContext(baseContext);
		} else {
			throw new IllegalStateException(
					"System services not available to Activities before onCreate()");
		}
		// The check avoids duplicate entries if the same instance is created again, since the
		// static list outlives single activities.
		if (!activities.contains(this)) {
		    activities.add(this);
		}
		
		MyApplication.setActiveContext(this);

		// Subclasses can override this call to install their own layout; whatever the override
		// sets is read by loadLayoutByName just below.
		setLoadDefaultLayout(true);

		resource = getResources();
		pkgName = getPackageName();

		// finally.setLayout. Automatic layout file is loaded
		loadLayoutByName();

		// The custom title layout is attached only after the content view exists; tv_title is
		// looked up right after for setTitle to use.
		if (customTitle) {
			// feature the re - use of your own file headers
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.title);
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		Log.v("SysLog", "执行判断网络设置任务");
        NetworkUtils.checkNetwork(this);
        
		// Runs last, so subclasses see a loaded layout, injected views and the title view when
		// init starts.
		init();
	}
	
	/**
	 * Reads this activity's theme from the package manager; if the lookup fails, customTitle stays
	 * false and no title feature is requested.
	 */
	private void initTitleStyle() {
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(
					new ComponentName(this, getClass()),
					PackageManager.GET_ACTIVITIES);

			customTitle = info.theme == R.style.title_style;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (customTitle) {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
	}

	/**
	 * 根据类名（去掉Activity后缀并转为小写）加载同名布局
	 */
	@SuppressLint("DefaultLocale")
	private void loadLayoutByName() {

		// False once any setContentView overload has run, or when a subclass has switched
		// name-based loading off.
		if (!loadDefautLayout) {
			return;
		}

		String cls_name = getClass().getName();
		// Drops the last 8 characters, the length of "Activity". For example,
		// cn.ralledor.phone.ui.HomeGroupActivity becomes cn.ralledor.phone.ui.HomeGroup, then
		// "homegroup" after the split and lowercase.
		cls_name = cls_name.substring(0, cls_name.length() - 8);
		String[] strs = cls_name.split("\\.");
		cls_name = strs[strs.length - 1].toLowerCase(Locale.getDefault());

		int id = resource.getIdentifier(cls_name, "layout", pkgName);
		// A zero id means no layout has that name, so no content view is set and no views are
		// injected.
		if (id != 0) {
			setContentView(id);
		}
	}

	/**
	 * 注入变量
	 */
	protected void injectViews() {

		// Only fields declared directly on the concrete subclass are scanned, not those of its
		// superclasses.
		for (Field field : this.getClass().getDeclaredFields()) {
			try {
				if (View.class.isAssignableFrom(field.getType())) {
					field.setAccessible(true);
					// The field name is used as the view id name, so a field tv_title binds to
					// R.id.tv_title.
					final int id = resource.getIdentifier(field.getName(), "id",
							pkgName);
					field.set(this, findViewById(id));
					View v = (View) field.get(this);
					// A missing view leaves the field null. The exception only reaches the catch
					// below, which logs it and moves on to the next field.
					if (v == null) {
						throw new Exception("Field:" + field.getName()
								+ "布局文件中找不到与之ID匹配的");
					}

					// Fields carrying annotation b also get this activity as click listener, which
					// sends their clicks through onClick to setListenerAction.
					if (field.isAnnotationPresent(b.class)) {
						v.setOnClickListener(this);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#setTitle(java.lang.CharSequence)
	 */
	@Override
	public void setTitle(CharSequence title) {
		// Without the custom title, tv_title may be null, so only the window title is set.
		if (customTitle) {
			tv_title.setText(title);
		}
		super.setTitle(title);
	}

	/**
	 * 显示不同的右标题文字内容
	 * @param rightButtonText
	 */
	protected String setRightText(String rightButtonText){
		
		// Stores the text and returns it, so setTitleBarIcons can read rightText back through this
		// call.
		this.rightText = rightButtonText;
		return rightText;
	}
	
	/**
	 * 设置title栏为可显示图标的标准格式。
	 * 
	 * @param titleStr
	 * @param leftDrawable
	 * @param rightDrawable
	 */
	public void setTitleBarIcons(CharSequence titleStr, int leftDrawable,
			int rightDrawable) {
		if (customTitle) {
			leftButton = (TextView) findViewById(R.id.btn_left);
			rightButton = (TextView) findViewById(R.id.btn_right);

			// A resource id of 0 or less hides the button and removes its listener, so a hidden
			// button cannot trigger onClick.
			if (leftDrawable > 0) {
				leftButton.setCompoundDrawablesWithIntrinsicBounds(leftDrawable,
						0, 0, 0);
				leftButton.setOnClickListener(this);
				leftButton.setVisibility(View.VISIBLE);
			} else {
				leftButton.setOnClickListener(null);
				leftButton.setVisibility(View.INVISIBLE);
			}

			if (rightDrawable > 0) {
				rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						rightDrawable, 0);
				rightButton.setOnClickListener(this);
				rightButton.setVisibility(View.VISIBLE);
			} else {
				// With no right icon, the right button shows rightText instead. If rightText is
				// null, the button has no listener and is invisible.
				rightButton.setText(setRightText(rightText));
				rightButton.setOnClickListener(setRightText(rightText) != null ? this : null);
				rightButton.setVisibility(setRightText(rightText) != null ? View.VISIBLE : View.INVISIBLE);
			}
		}
		setTitle(titleStr);
	}

	/**
	 * 设置Title栏为可显示按钮文字的格式。
	 * 
	 * @param titleStr
	 * @param leftButtonText
	 * @param rightButtonText
	 * @param leftDrawable
	 * @param rightDrawable
	 */
	public void setTitleBarTexts(CharSequence titleStr,
			CharSequence leftButtonText, CharSequence rightButtonText,
			int leftDrawable, int rightDrawable) {
		if (customTitle) {
			leftButton = (TextView) findViewById(R.id.btn_left);
			rightButton = (TextView) findViewById(R.id.btn_right);

			// Only the exact empty string counts as no text; a null text passes this check and
			// shows the button.
			if (leftDrawable > 0 || !"".equals(leftButtonText)) {
				if (!"".equals(leftButtonText))
					leftButton.setText(leftButtonText);
				if (leftDrawable > 0)
					leftButton.setCompoundDrawablesWithIntrinsicBounds(
							leftDrawable, 0, 0, 0);
				leftButton.setOnClickListener(this);
				leftButton.setVisibility(View.VISIBLE);
			} else {
				leftButton.setOnClickListener(null);
				leftButton.setVisibility(View.INVISIBLE);
			}

			if (rightDrawable > 0 || !"".equals(rightButtonText)) {
				if (!"".equals(rightButtonText))
					rightButton.setText(rightButtonText);
				if (rightDrawable > 0)
					rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							rightDrawable, 0);
				rightButton.setOnClickListener(this);
				rightButton.setVisibility(View.VISIBLE);
			} else {
				rightButton.setOnClickListener(null);
				rightButton.setVisibility(View.INVISIBLE);
			}
		}
		setTitle(titleStr);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#setContentView(int)
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Clearing the flag here is what stops loadLayoutByName from replacing a layout the
		// subclass chose.
		loadDefautLayout = false;
		injectViews();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#setContentView(android.view.View,
	 * android.view.ViewGroup.LayoutParams)
	 */
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		loadDefautLayout = false;
		injectViews();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#setContentView(android.view.View)
	 */
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		loadDefautLayout = false;
		injectViews();
	}

	public Object getMsg() {
		return msg;
	}

	/**
	 * 设置消息对象
	 * 
	 * @param msg
	 *            消息对象 
	 * @param messageType
	 *            消息类型
	 */
	public void setMsg(Object msg, int messageType) {
		this.msg = msg;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// The two title buttons are told apart by id. Every other view registered with this
		// listener, including the injected annotated fields, goes to setListenerAction.
		switch (view.getId()) {
		case R.id.btn_left: {
			onLeftButtonClick(leftButton);
			Logger.fastLog("左面的按钮");
			break;
		}
		case R.id.btn_right: {
			onRightButtonClick(rightButton);
			Logger.fastLog("右面的按钮");
			break;
		}
		default:
			setListenerAction(view);
			break;
		}
	}

	/**
	 * 点击默认的左按钮实现
	 */
	protected void onLeftButtonClick(TextView btn_left) {
		finish();
	}

	/**
	 * 点击默认的右按钮实现
	 */
	protected void onRightButtonClick(TextView btn_right) {
		// The default right button goes to HomeGroupActivity and closes this screen.
		startActivity(new Intent(this, HomeGroupActivity.class));// 支持子类重新
		finish();
	}

	/**
	 * 处理标题栏左右按钮以外的点击事件
	 */
	public abstract void setListenerAction(View view);

	/**
	 * 子类初始化入口，在onCreate最后执行
	 */
	public abstract void init();

	/**
	 * 启动Activity， 带Intent的flag
	 * 
	 * @param cls
	 * @param intentFlag
	 */
	public void startActivityWithFlags(Class<? extends Activity> cls,
			int intentFlag) {
		// Reuses this activity's own Intent, so its extras travel to the new activity. The flags
		// are replaced only when intentFlag is positive.
		Intent intent = getIntent();
		intent.setClass(this, cls);
		if (intentFlag > 0) {
			intent.setFlags(intentFlag);
		}
		startActivity(intent);
	}

	/**
	 * 格式String
	 * 
	 * @param resId
	 * @param args
	 * @return
	 */
	public String formatString(int resId, Object... args) {
		// Uses a string resource as the format pattern, so a resource such as "%1$s km" with the
		// argument 3 gives "3 km".
		return String.format(getString(resId), args);
	}

	@Override
	protected void onDestroy() {

		Logger.fastLog(this.getClass().getName() + ".onDestroy()");
		super.onDestroy();

        // Removing it here after super keeps the static list from holding destroyed activities.
        activities.remove(this);

	}

	public void dismiss(View view) {
		// Only a MyView pops the top back-stack fragment; the keyboard is hidden for that view's
		// window.
		if (view instanceof MyView) {
			getSupportFragmentManager().popBackStack();
			hideKeyboard(view.getWindowToken());
		}
	}

	/***
	 * 收起软键盘
	 * 
	 * @param token
	 */
	public void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/***
	 * null转换为String
	 * 
	 * @param str
	 * @return
	 */
	public String nullToEmpty(String str) {
		// Whenever StringUtils.isEmpty accepts the input, "" is returned; otherwise the input
		// comes back unchanged.
		if (StringUtils.isEmpty(str)) {
			str = "";
		}
		return str;
	}

	public void startActivityByClass(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(BaseActivity.this, cls);
		startActivity(intent);
	}
	
	/**
	 * 启动Activity
	 * @param intent
	 */
	public void startActivityWithIntent(Intent intent) {
		if (null == intent) {
			return;
		}
		
		startActivity(intent);
	}

	/**个人中心和登陆相关代码处理
	 * 
	 * 【显示登录界面】
	 */
	public void showLoginFragment() {
		// Adds the login fragment only when CoachState.isLoaded is false.
		if (!CoachState.isLoaded) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();

			// Transaction动画，入场动画，出场动画，回退入口动画，回退出口动画
			ft.setCustomAnimations(0,
					R.anim.fragment_up_out,
					0,
					R.anim.fragment_up_out);

			// Putting the fragment on the back stack lets back or dismiss(View) remove the login
			// fragment again.
			ft.addToBackStack(null);
			ft.add(R.id.fl_mybus365, new LoginFragment());
			ft.commit();
		}
	}

	/**【注销】
	 */
	public void logout() {
		// Clears the login flag and cached values, then saves a newly constructed VipUser through
		// the db helper.
		CoachState.isLoaded = false;
		VipUser vipUser = new VipUser();
		CoachState.lastTime = 0L;
		CoachState.discount = 0.0F;
		MyApplication.initDbHelper().saveObject(vipUser);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.b.a.b.b(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.b.a.b.a(this);
	}

}

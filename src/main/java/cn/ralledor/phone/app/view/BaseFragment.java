/*
 * Base for fragments that inflate a layout named after their own class and then fill their View
 * fields by matching each field name to a view id. onAttach stores the host activity, onCreateView
 * builds the view, and onActivityCreated injects the fields before calling the subclass's
 * initData, so initData can already use the injected views. The fragment itself is the click
 * listener for the root view and for fields carrying the checked annotation.
 */
package cn.ralledor.phone.app.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralledor.phone.app.ui.BaseActivity;

import java.lang.reflect.Field;
import java.util.Locale;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	protected BaseActivity activity;

	@Override
	public void onAttach(Activity ctx) {
		super.onAttach(ctx);
		// The cast requires every host to be a BaseActivity; any other activity throws
		// ClassCastException here.
		activity = (BaseActivity) ctx;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		view.setOnClickListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String layoutName = getLayoutName();
		// getIdentifier returns 0 when no layout of that name exists, which selects the TextView
		// fallback below.
		int layoutId = activity.getResources().getIdentifier(layoutName, "layout", activity.getPackageName());
		if (layoutId == 0) {
			TextView tText = new TextView(activity);
			tText.setText("没有找到布局文件" + layoutName + ".xml，请复写当前Fragment的onCreateView方法，为当前Fragment指定一个视图");
			return tText;
		} else {
			return inflater.inflate(layoutId, null);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		injectViews();
		initData();
	}

	protected abstract void initData();

	protected String getLayoutName() {
		String[] names = this.getClass().getName().split("\\.");
		// Takes the last dot-separated part of the class name and lowercases it, so a class ending
		// in .HomeFragment looks for layout homefragment.
		return names[names.length - 1].toLowerCase(Locale.getDefault());
	}

	/**
	 * 按字段名从布局中查找同名ID的View并赋值给对应字段
	 */
	protected void injectViews() {
		View view = getView();
		try {
			// getDeclaredFields sees only fields declared by the concrete subclass, not inherited
			// ones; each field has its own try, so one bad field does not stop the rest.
			Field[] fields = this.getClass().getDeclaredFields();
			for (Field field : fields) {
				try {
					if (View.class.isAssignableFrom(field.getType())) {
						field.setAccessible(true);
						int id = activity.getResources().getIdentifier(field.getName(), "id", activity.getPackageName());
						field.set(this, view.findViewById(id));
						View v = (View)field.get(this);
						// An unknown id name gives 0, findViewById then returns null, and the
						// field is reported and skipped here.
						if(v == null) throw new Exception("Field:" + field.getName() + "布局文件中找不到与之ID匹配的");
						if(field.isAnnotationPresent(com.ta.a.b.class)) {
							v.setOnClickListener(this);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void replaceFragment(Fragment newFragment, boolean isAddToStack, int enterAnim, int exitAnim) {
		FragmentTransaction fT = getFragmentManager().beginTransaction();
		fT.setCustomAnimations(enterAnim, exitAnim, enterAnim, exitAnim);
		// getId is the id of the container holding this fragment, so the new fragment takes this
		// one's place; the same two animations serve both the forward change and the back-stack
		// pop.
		fT.replace(getId(), newFragment);
		if (isAddToStack) fT.addToBackStack(null);
		fT.commit();
	}
	
	
	protected String getFormattedString(int formatId, Object... args){
		return String.format(getString(formatId), args);
	}
}

/*
 * Base for fragments whose layout and views are found by name through resource lookups.
 * onCreateView inflates the layout named after the lowercased simple class name. onActivityCreated
 * then fills each View-typed field declared by the subclass from the view id of the same name, and
 * calls the subclass's loadData. onAttach must run first, because both lookups go through the
 * stored activity. Each subclass receives clicks on its root view and on view fields that carry
 * com.ta.a.b.
 */
package cn.ralledor.jxphone.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralledor.jxphone.ui.BaseActivity;
import cn.ralledor.jxphone.util.LogUtil;

import java.lang.reflect.Field;
import java.util.Locale;

public abstract class  BaseFragment extends Fragment implements View.OnClickListener{

	protected BaseActivity activity;
	
	/**
	 * Fills the format placeholders of a string resource with the given arguments, in order.
	 */
	protected String getFormattedString(int strId,String...arg){
		return String.format(getString(strId), arg);
	}
	protected void replaceFragment(Fragment fragment, boolean addToBackStack, int inAnim, int outAnim){
    	FragmentTransaction transaction = getFragmentManager().beginTransaction();
    	// The same pair serves as enter/exit and as the pop animations, so popping the back stack
    	// animates the same way.
    	transaction.setCustomAnimations(inAnim, outAnim, inAnim, outAnim);
    	// The container id is this fragment's own id, so the new fragment takes this one's place.
    	transaction.replace(this.getId(), fragment);
    	
    	if(addToBackStack){
    		transaction.addToBackStack(null);
    	}
    	transaction.commit();
    }
    
	/**
	 * 根据类名推算layout名
	 * @return
	 */
	protected String getLayoutName()  
    {  
        // Example: cn.ralledor.jxphone.fragment.LoginFragment splits on dots to LoginFragment and
        // returns loginfragment, lowercased with the default locale.
        String[] names = this.getClass().getName().split("\\.");  
        return names[names.length - 1].toLowerCase(Locale.getDefault());  
    }  
	 /**
     * 按字段名查找同名ID的View并注入，让使用BaseFragment的子类不用再findViewById
     */
	protected void injectViews(){
		
		final View v = getView();
		try {
			// Only fields declared directly by the concrete subclass are scanned, not inherited
			// ones.
			for (Field field : this.getClass().getDeclaredFields()) {
				try {
					//寻找所有View类型属性
					if (View.class.isAssignableFrom(field.getType())) {
						field.setAccessible(true);

						// A field name with no matching id resource yields 0 here, so no view is
						// found and the null check below reports the field.
						int resId = 	activity.getResources()
								.getIdentifier(field.getName(), "id", activity.getPackageName());
						
						//找到符合ID的View并赋以值
						field.set(this, v.findViewById(resId));
						
						View obj = (View) field.get(this);

						// The exception is caught by the per-field try, which only prints the
						// stack trace and moves on, leaving this field null.
						if (obj == null) {
							throw new Exception("Field:" + field.getName() + "布局文件中找不到与之ID匹配的");
						}
						//带注解的View自动添加点击事件
						if (field.isAnnotationPresent(com.ta.a.b.class)) {
							obj.setOnClickListener(this);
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
	/**
	 * 刷新数据
	 */
	protected abstract void loadData();
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// Injection must come before loadData, because subclasses use the view fields there.
    	injectViews();
    	loadData();
    }
 
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	// The cast throws ClassCastException if the host activity is not a BaseActivity.
    	this.activity = (BaseActivity)activity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	String layoutName=getLayoutName();  
        int id = activity.getResources().getIdentifier(layoutName, "layout", activity.getPackageName());    
        // With no layout named after the class, a TextView message is shown instead, so the
        // subclass must override onCreateView.
        if (0 == id)  
        {  
        	TextView tv=new TextView(activity);
        	tv.setText("没有找到布局文件"+layoutName+".xml，请复写当前Fragment的onCreateView方法，为当前Fragment指定一个视图");
        	 return tv;
        }  
        else  
        {
            LogUtil.log("地图layoutID:" + id);
            // Inflated without a parent, so the root's layout_ attributes are not resolved against
            // the container.
            return  (View)inflater.inflate(id, null);
            
        }
    }
    
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
    	// Clicks on the root view also go to this fragment's onClick.
    	v.setOnClickListener(this);
    	super .onViewCreated(v, savedInstanceState);
    }
}

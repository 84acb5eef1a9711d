/*
 * Pages a list of views in a ViewPager. Each position maps to the view at that index, which is
 * added to the container when instantiated and removed when destroyed, and the view itself serves
 * as the page key.
 */
package cn.ralledor.phone.coach.order.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter{

// 界面列表
private List<View> pages = new ArrayList<View>();
private View currentView;

// 设置当前视图
@Override
public void setPrimaryItem(ViewGroup container, int position, Object object) {
    // Updated on every call, so it tracks the page currently shown as primary.
    currentView = (View) object;
}

@Override
public int getCount() {
    return pages.size();
}

@Override
public boolean isViewFromObject(View view, Object object) {
    // An identity check is enough because instantiateItem returns the page view itself.
    return (view == object);
}

@Override
public Object instantiateItem(ViewGroup container, int position) {
    ((ViewPager) container).addView(pages.get(position));
    return pages.get(position);
}

// 删除界面
@Override
public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView(pages.get(position));
}

@Override
public void startUpdate(ViewGroup container) {
    super.startUpdate(container);
}
}

/*
 * Pages through a fixed list of prebuilt views. instantiateItem adds the view at the position and
 * returns the view itself as the page key, so isViewFromObject is a plain identity test and
 * destroyItem removes that same view.
 */
package cn.ralledor.jxphone.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter {

	private List<View> views;
	private View currentView;

	public MyViewPagerAdapter(Context context, List<View> views) {
		this.views = views;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View source, Object object) {
		return source == object;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// Keeps the view the pager reports as the current page.
		currentView = (View) object;
	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}

}

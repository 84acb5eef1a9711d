/*
 * Feeds a list of prebuilt guide views to a ViewPager through the older View-based callbacks,
 * using each view as its own page key.
 */
package cn.ralledor.phone.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * 引导页adapter
 * @title GuideAdapter.java
 */
public class GuideAdapter extends PagerAdapter {
	
	// 引导页视图
	private List<View> pages;

	public GuideAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(pages.get(position));
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages instead of failing.
		return pages != null ? pages.size() : 0;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(pages.get(position), 0);

		return pages.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}

/*
 * Hands a fixed list of image views to the inherited setPages through a pager adapter that adds
 * and removes those same view objects. Each image's tag is set to its position, so one shared
 * click handler can tell which page was tapped.
 */
package cn.ralledor.phone.app.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：图片按设定的秒数自动翻页，带圆点，可显示关闭按钮。每张图片的tag为其序号，点击由调用者处理
 */
public class PageScrollView extends ScrollDotView {

	public PageScrollView(Context context) {
		this(context, null);
	}

	public PageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageViews(List<ImageView> views, Context context) {
		// Copied so later changes to the caller's list do not alter the page count.
		final List<ImageView> imageViews = new ArrayList<ImageView>(views);
		for (int i = 0; i < imageViews.size(); i++) {
			imageViews.get(i).setTag(i);
		}
		setPages(imageViews, new PagerAdapter() {
			@Override
			public int getCount() {
				return imageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so an identity comparison is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = imageViews.get(position);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		}, context);
	}
}

/*
 * Shows pages in a ViewPager with a row of dots along the bottom and an optional close button at
 * the top right. setViews or setPages installs the pages, builds one dot per page and lights the
 * first one. The pager's page listener then keeps the white dot on the visible page. Paging starts
 * only with startLoop, which posts a self-repeating runnable on a main-looper Handler; closing or
 * detaching the view removes it.
 */
package cn.ralledor.phone.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralledor.phone.coach.help.adapter.ScrollAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 圆点切换的横向滚动图：ViewPager（ScrollAdapter）加底部圆点，按设定的秒数自动翻页，可显示关闭按钮
 */
public class ScrollDotView extends FrameLayout {
	private final ViewPager pager;
	private final LinearLayout dots;
	private final TextView closeButton;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private List<? extends View> views = new ArrayList<View>();
	private int loopSeconds = 3;

	private final Runnable loop = new Runnable() {
		@Override
		public void run() {
			// With 3 pages on page 2 the modulo wraps to page 0; with one page or none nothing
			// moves, but the runnable still reposts itself.
			if (views.size() > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % views.size());
			}
			handler.postDelayed(this, loopSeconds * 1000L);
		}
	};

	public ScrollDotView(Context context) {
		this(context, null);
	}

	public ScrollDotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		dots.setPadding(0, 0, 0, 8);
		addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		closeButton = new TextView(context);
		closeButton.setText("×");
		closeButton.setTextColor(Color.WHITE);
		closeButton.setBackgroundColor(0x80000000);
		closeButton.setPadding(12, 0, 12, 0);
		closeButton.setVisibility(View.GONE);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.removeCallbacks(loop);
				setVisibility(View.GONE);
			}
		});
		addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	/**
	 * 设置页面（ScrollAdapter要求每页是ImageView），每页一个圆点
	 */
	public void setViews(List<View> views, Context context) {
		// The adapter gets its own copy of the list, while the field keeps the caller's list for
		// the page count.
		setPages(views, new ScrollAdapter(new ArrayList<View>(views), context), context);
	}

	protected void setPages(List<? extends View> views, PagerAdapter adapter, Context context) {
		this.views = views;
		// Old dots are removed so that repeated calls leave exactly one dot per current page.
		dots.removeAllViews();
		for (int i = 0; i < views.size(); i++) {
			View dot = new View(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(16, 16);
			params.setMargins(6, 0, 6, 0);
			dots.addView(dot, params);
		}
		pager.setAdapter(adapter);
		selectDot(0);
	}

	public void setLoopTime(int seconds) {
		this.loopSeconds = seconds;
	}

	public void setIsShowClose(boolean show) {
		closeButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void startLoop() {
		// Clearing any pending run first keeps repeated calls from stacking loops that would page
		// faster than set.
		handler.removeCallbacks(loop);
		handler.postDelayed(loop, loopSeconds * 1000L);
	}

	private void selectDot(int position) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			// The dot at position is solid white and all others are half-transparent white.
			shape.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
			dots.getChildAt(i).setBackgroundDrawable(shape);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-posting loop once the view leaves the window; it is not restarted on
		// reattach.
		handler.removeCallbacks(loop);
		super.onDetachedFromWindow();
	}
}

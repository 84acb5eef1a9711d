package cn.ralledor.phone.app.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：图片按设定的秒数自动翻页，可显示关闭按钮。每张图片的tag为其序号
 */
public class PageScrollView extends FrameLayout {
	private final ViewPager pager;
	private final TextView closeButton;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private int loopSeconds = 3;

	private final Runnable loop = new Runnable() {
		@Override
		public void run() {
			if (imageViews.size() > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % imageViews.size());
			}
			handler.postDelayed(this, loopSeconds * 1000L);
		}
	};

	public PageScrollView(Context context) {
		this(context, null);
	}

	public PageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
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
	}

	public void setImageViews(List<ImageView> views, Context context) {
		imageViews = new ArrayList<ImageView>(views);
		for (int i = 0; i < imageViews.size(); i++) {
			imageViews.get(i).setTag(i);
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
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
		});
	}

	public void setLoopTime(int seconds) {
		this.loopSeconds = seconds;
	}

	public void setIsShowClose(boolean show) {
		closeButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void startLoop() {
		handler.removeCallbacks(loop);
		handler.postDelayed(loop, loopSeconds * 1000L);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(loop);
		super.onDetachedFromWindow();
	}
}

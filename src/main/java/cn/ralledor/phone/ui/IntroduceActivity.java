/*
 * Guide pager. It builds one ImageView per guideImages entry and shows them through GuideAdapter.
 * Only the last image, kept in iv, gets a click listener: tapping it opens HomeGroupActivity with
 * a slide animation and finishes this screen. onPageScrolled enables that image only while the
 * scroll position is the last index, so it responds only there.
 */
package cn.ralledor.phone.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.adapter.GuideAdapter;

import java.util.ArrayList;
import java.util.List;

public class IntroduceActivity extends Activity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Page order of the guide; the last entry is the page that enters the app.
	 */
	public final static int[] guideImages = new int[] { R.drawable.introduce1,
			R.drawable.introduce2, R.drawable.introduce3 };

	private GuideAdapter adapter;

	private ViewPager viewPager;
	
	private List<View> views;
	
	/**
	 * After the loop this refers to the last image created, which bindEnterClick and
	 * onPageScrolled rely on; an empty guideImages would leave it null.
	 */
	private ImageView iv;

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide);
		
		views = new ArrayList<View>();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// Each image starts disabled and uses its resource both as source and background.
		for (int i = 0; i < guideImages.length; i++) {
			iv = new ImageView(this);
			iv.setLayoutParams(mParams);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setEnabled(false);
            iv.setImageResource(guideImages[i]);
			iv.setBackgroundDrawable(getResources().getDrawable(guideImages[i]));
			views.add(iv);
		}
		
		viewPager = ((ViewPager) findViewById(R.id.view_pager));

		
		adapter = new GuideAdapter(views);

		viewPager.setAdapter(adapter);

		viewPager.setOnPageChangeListener(this);

		bindEnterClick();
	}


	private void bindEnterClick() {
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						IntroduceActivity.this,
						HomeGroupActivity.class);
				IntroduceActivity.this.startActivity(intent);
				IntroduceActivity.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.slide_left_out);
				IntroduceActivity.this.finish();
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int Position) {
	}

	
	@Override
	public void onPageSelected(int Position) {
	}
	
	@Override
	public void onPageScrolled(int Position, float v, int v2) {
		// Position is the leftmost visible page during a scroll; with three images, the enter
		// image is enabled only while position is 2.
		if (Position == guideImages.length - 1) {
			iv.setEnabled(true);
		} else {
			iv.setEnabled(false);
		}
	}
	
	/**
	 * Out-of-range indexes are ignored. onClick expects the clicked view to carry an Integer tag,
	 * because a missing tag fails the unboxing.
	 */
	private void goToPage(int i) {
		if (i < 0 || i >= guideImages.length)
			return;
		viewPager.setCurrentItem(i);
	}

	@Override
	public void onClick(View view) {
		goToPage(((Integer) view.getTag()));
	}

}

package cn.ralledor.phone.coach.order.view;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 *  
 *<p>
 *Description: 缩放效果
 *</p>
 *
 */
@SuppressLint("NewApi")
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	/**
	 * Scale shrinks from 1 to minScale as |position| goes from 0 to 0.15 and stays at minScale
	 * beyond that. Alpha falls from 1 to minAlpha over the same range.
	 */
	private static float minScale = 0.85f;
	private static float minAlpha = 0.5f;

	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();
		int pageHeight = view.getHeight();
		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			view.setAlpha(0);
		} else if (position <= 1) { // [-1,1]
			// Modify the default slide transition to shrink the page as well
			float scaleFactor = Math.max(minScale, 1 - Math.abs(position));
			// Example: position 0.5 on a 1000x600 page gives scale 0.85, verMargin 600*0.15/5 =
			// 18, horMargin 1000*0.15/3 = 50, translationX -50+9 = -41 and alpha 0.5.
			float verMargin = pageHeight * (1 - scaleFactor) / 5;
			float horMargin = pageWidth * (1 - scaleFactor) / 3;
			if (position < 0) {
				view.setTranslationX(horMargin - verMargin / 2);
			} else {
				view.setTranslationX(-horMargin + verMargin / 2);
			}
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);

			// Fade the page relative to its size.
			view.setAlpha(minAlpha + (scaleFactor - minScale) / (1 - minScale) * (1 - minAlpha));

		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
			view.setAlpha(0);

		}
	}
}

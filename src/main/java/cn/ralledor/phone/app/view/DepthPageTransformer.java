/*
 * ViewPager transformer where the page at or left of centre stays at full size and opacity. The
 * page to its right is held in place instead of sliding, and fades in while growing from 75%
 * scale. Pages beyond one width either side are fully transparent.
 */
package cn.ralledor.phone.app.view;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static float SCALE_MIN = 0.75f;

    @SuppressLint("NewApi")
	@Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        if (position < -1) {
        	page.setAlpha(0);
        } else if (position <= 0) {
        	page.setAlpha(1f);
        	page.setTranslationX(0);
        	page.setScaleX(1);
        	page.setScaleY(1);
        } else if (position <= 1) {
        	// Example at position 0.5: alpha 0.5, a translation of minus half the width that
        	// cancels the slide, and scale 0.75 + 0.25 × 0.5 = 0.875.
        	page.setAlpha(1-position);
        	page.setTranslationX(pageWidth * -position);
            float scaleFactor = SCALE_MIN + (1f - SCALE_MIN) * (1 - Math.abs(position));
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else {
        	page.setAlpha(0);
        }
        
    }
}

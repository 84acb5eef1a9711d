/*
 * Plays a 300 ms vertical TranslateAnimation. As a view animation it moves only the drawing, and
 * without fillAfter the view snaps back when it ends.
 */
package cn.ralledor.phone.app.util;

import android.view.View;
import android.view.animation.TranslateAnimation;

/**
 * 控件动画
 */
public class ViewAnimator {

	/**
	 * 控件在竖直方向从fromYDelta滑到toYDelta（相对自身位置，像素）
	 */
	public static void slideView(View view, float fromYDelta, float toYDelta) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, fromYDelta, toYDelta);
		animation.setDuration(300);
		view.startAnimation(animation);
	}
}

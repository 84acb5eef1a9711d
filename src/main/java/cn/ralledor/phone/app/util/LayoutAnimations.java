/*
 * Builds a LayoutAnimationController that fades each child in and slides it sideways in three
 * stages with a small overshoot. The stages start one after another, and the controller staggers
 * them across the children.
 */
package cn.ralledor.phone.app.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 布局动画应用工具
 * 
 */
public class LayoutAnimations {
	/**
	 * 创建每次在网格布局的一行弹动的效果
	 * 
	 * @param isScrollDown
	 *            大于0朝屏幕下方滚动,小于0朝上,等于0不创建动画
	 * @return
	 */
	public static LayoutAnimationController createLayoutAnimation(int isScrollDown) {

		// A zero direction returns null instead of a controller, so the caller must check for it.
		if (isScrollDown == 0)
			return null;
		boolean isDown = isScrollDown > 0;
		AnimationSet set = new AnimationSet(true);
		// 透明动画
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);
		// 移动动画
		float from = isDown ? 1.0f : -1.0f;
		// These are X offsets as fractions of the view's own width; Y stays 0. Scrolling down runs
		// the stages 1.0 → -0.02 → 0.02 → 0, and scrolling up mirrors the signs.
		float to = isDown ? -0.02f : 0.02f;
		float to2 = isDown ? 0.02f : -0.02f;
		float to3 = 0.0f;
		animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, from, TranslateAnimation.RELATIVE_TO_SELF, to, TranslateAnimation.RELATIVE_TO_SELF,
				0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(200 - 50);
		set.addAnimation(animation);

		animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, to, TranslateAnimation.RELATIVE_TO_SELF, to2, TranslateAnimation.RELATIVE_TO_SELF,
				0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(200 - 50);
		// The three slides start at 0, 150 and 300 ms and each lasts 150 ms, so one child's motion
		// spans 450 ms; the fade lasts 50 ms.
		animation.setStartOffset(200 - 50);
		animation.setFillAfter(true);
		set.addAnimation(animation);

		animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, to2, TranslateAnimation.RELATIVE_TO_SELF, to3, TranslateAnimation.RELATIVE_TO_SELF,
				0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setStartOffset((200 - 50) * 2);
		animation.setDuration(200 - 50);
		set.addAnimation(animation);
		// A delay of 0.1 starts each child's animation a tenth of the animation's duration after
		// the previous child's.
		return new LayoutAnimationController(set, .1f);
	}

}

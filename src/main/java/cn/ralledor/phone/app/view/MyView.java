/*
 * View that compares its bottom edge on each layout with the value from its first layout to report
 * soft keyboard changes. It reports -1 on the first layout, -3 while the bottom sits above that
 * first value, and -2 when the bottom returns after a -3.
 */
package cn.ralledor.phone.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 用于检测到键盘的弹出或收缩
 */
public class MyView extends View {

	private boolean hasLaidOut = false;
	/**
	 * Set only on the first layout and never updated, so every later layout compares with that
	 * first bottom.
	 */
	private int lastHeight;
	private boolean keyboardShown;
	private OnKbdStateListener kbdListener;

	public MyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!hasLaidOut) {
			// 记录首次布局时的底部位置
			hasLaidOut = true;
			lastHeight = bottom;
			if (kbdListener != null)
				kbdListener.onKbdStateChanged(-1);
		}

		// keyboardShown is not checked here, so -3 fires again on every layout while the bottom
		// stays above the first value.
		if (hasLaidOut && lastHeight > bottom) { // 如果当前高度比之前的底部要小，那么说明弹出了软键盘
			keyboardShown = true;
			if (kbdListener != null)
				kbdListener.onKbdStateChanged(-3);
		}
		// Fires when the bottom returns to or goes above the first value.
		if (hasLaidOut && keyboardShown && lastHeight <= bottom) { // 如果当前底部比之前要大，且之前已经弹出了软键盘，那么说明软键盘收缩了
			keyboardShown = false;
			if (kbdListener != null)
				kbdListener.onKbdStateChanged(-2);
		}

	}

	/**
	 * A listener set after the first layout misses the -1 call.
	 */
	public void setOnkbdStateListener(OnKbdStateListener listener) {
		kbdListener = listener;
	}

	public interface OnKbdStateListener {
		/**
		 * 监听键盘的收起或弹出的接口
		 * 
		 * @param state
		 *            -1 初始化， -2 键盘收起， -3 键盘弹起
		 */
		public void onKbdStateChanged(int state);
	}
}

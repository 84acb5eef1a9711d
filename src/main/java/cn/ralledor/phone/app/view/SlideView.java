/*
 * Lets a list row slide left to uncover a delete area. While the finger moves, the view scrolls
 * its own content between 0 and the holder's width. On release it snaps fully open or closed,
 * reporting each state to the optional listener.
 */
package cn.ralledor.phone.app.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.ralledor.jxphone.R;

/**
 * 可左滑的列表行：内容在左，右侧隐藏的删除区（id holder）左滑后露出。
 * 触摸事件由ListViewCompat转交给{@link #handleTouchEvent(MotionEvent)}
 */
public class SlideView extends LinearLayout {

	/** 关闭 */
	public static final int SLIDE_STATUS_OFF = 0;
	/** 开始滑动 */
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	/** 打开（删除区露出） */
	public static final int SLIDE_STATUS_ON = 2;

	private FrameLayout viewContent;
	private View holder;
	private SlideListener slideListener;
	private int lastX;
	private int downX;

	public SlideView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		View.inflate(context, R.layout.slide_view_merge, this);
		viewContent = (FrameLayout) findViewById(R.id.view_content);
		holder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		viewContent.addView(view);
	}

	public void setOnSlideListener(SlideListener listener) {
		slideListener = listener;
	}

	/**
	 * 收起删除区
	 */
	public void shrink() {
		if (getScrollX() != 0) {
			scrollTo(0, 0);
			notifyState(SLIDE_STATUS_OFF);
		}
	}

	public void handleTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int holderWidth = holder.getWidth();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Reports a start on every move event while still closed, so the listener can get it
			// more than once per touch.
			if (Math.abs(x - downX) > 0 && getScrollX() == 0) {
				notifyState(SLIDE_STATUS_START_SCROLL);
			}
			// Moving left raises the scroll, clamped to 0..holder width: with width 200, scroll 50
			// and a move from 300 to 260, the scroll becomes 90.
			int scrollX = Math.max(0, Math.min(holderWidth, getScrollX() + lastX - x));
			scrollTo(scrollX, 0);
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Opens only past half the width, so 90 of 200 closes and 120 opens; a holder not yet
			// measured (width 0) always closes.
			if (getScrollX() > holderWidth / 2 && holderWidth > 0) {
				scrollTo(holderWidth, 0);
				notifyState(SLIDE_STATUS_ON);
			} else {
				scrollTo(0, 0);
				notifyState(SLIDE_STATUS_OFF);
			}
			break;
		}
	}

	private void notifyState(int status) {
		if (slideListener != null) {
			slideListener.onSlideStateChanged(this, status);
		}
	}

	public interface SlideListener {
		void onSlideStateChanged(View view, int status);
	}
}

/*
 * ListView that forwards each touch event to the SlideView of the row last touched down on, then
 * handles the event normally; the cast requires every adapter item to be a PushMessage.
 */
package cn.ralledor.phone.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ListView;

import cn.ralledor.phone.app.bean.PushMessage;

public class ListViewCompat extends ListView {

	private SlideView focusedView;

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Only a down on a row picks the target; moves, ups, and downs outside any row go to the
		// last picked SlideView.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int postion = pointToPosition(x, y);
			Log.e("ListViewCompat", "postion=" + postion);
			if (postion != -1) {
				PushMessage data = (PushMessage) this.getItemAtPosition(postion);
				focusedView = data.slideView;
				Log.e("ListViewCompat", "FocusedItemView=" + focusedView);
			}
		}

		if (focusedView != null)
			focusedView.handleTouchEvent(ev);

		return super.onTouchEvent(ev);
	}

}

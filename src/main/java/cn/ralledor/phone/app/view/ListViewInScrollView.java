/*
 * ListView that measures itself tall enough to show all its rows, for use inside a scroll view.
 */
package cn.ralledor.phone.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ListViewInScrollView extends ListView {

    public ListViewInScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

    }

    public ListViewInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	/**
	 * The width spec passes through unchanged; only the height is replaced with an AT_MOST bound
	 * of Integer.MAX_VALUE >> 2.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // 最高两位是测量模式，高度只能用剩下的位表示，以此展开全部条目
	    super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
	}
}

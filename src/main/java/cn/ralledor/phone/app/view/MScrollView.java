package cn.ralledor.phone.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 *  This ScrollView extends its parent's functionality to capture only vertical scrolls.
 *  This class is useful if you embed a {@link android.widget.HorizontalScrollView} inside a {@link android.widget.ScrollView}.
 */
public class MScrollView extends ScrollView {

    private GestureDetector gestureDetector;

    public MScrollView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	gestureDetector = new GestureDetector(context,
    			new ScrollGestureListener());
	}

    /**
     * Intercepts only when ScrollView would and the detector reports a mostly vertical scroll, so
     * horizontal drags stay with child views. Because of the short-circuit, the detector sees an
     * event only when super returns true.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
    	//只拦截上下手势的TouchEvent
        return super.onInterceptTouchEvent(event) && gestureDetector.onTouchEvent(event);
    }

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
    	@Override
    	public boolean onScroll(MotionEvent e1, MotionEvent e2,
    			float distanceX, float distanceY) {
    		//当横向滚动的距离大于纵向滚动的距离，return false
    		if (Math.abs(distanceY) > Math.abs(distanceX)) {
    			// Equal distances count as horizontal.
    			return true;
    		} else {
    			return false;
    		}
    	}

    }

}

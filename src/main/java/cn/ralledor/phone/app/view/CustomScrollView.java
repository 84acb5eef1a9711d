/*
 * ScrollView that checks on every scroll change whether the content has been scrolled to its
 * bottom and, if a listener is set, tells it.
 */
package cn.ralledor.phone.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {


    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // At the bottom when the visible height plus the scroll offset covers the whole
            // content range. With height 800 and range 2000 it fires once scrollY reaches 1200,
            // and again on each further change while there.
            if (getHeight() + getScrollY() >= computeVerticalScrollRange()) {
                scrollListener.onReachBottom(this);
            }
        }
        
    }
    
    private OnScrollBottomListener scrollListener;
    
    public void setOnScrollListener(OnScrollBottomListener scrollListener) {
        this.scrollListener = scrollListener;
    }
    
    public interface OnScrollBottomListener {
        public void onReachBottom(CustomScrollView view);
    }
}

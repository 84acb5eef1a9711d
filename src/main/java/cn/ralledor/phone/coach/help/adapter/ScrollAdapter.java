/*
 * Pages a fixed list of views in a ViewPager for a horizontal banner. instantiateItem adds the
 * view at a position to the pager and attaches a click listener; destroyItem removes it again.
 * Clicks act only when the context is the schedule search screen. There, the tapped position
 * indexes CoachState.descriptionList, and that entry's URL either opens outside the app or sends
 * the position to the in-app help page.
 */
package cn.ralledor.phone.coach.help.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.help.ui.WebHelpActivity;
import cn.ralledor.phone.coach.ticket.ui.PhoneScheduleSearchActivity;

import java.util.List;

/**
 * 
 * 横屏滚动广告
 *
 */
public class ScrollAdapter extends PagerAdapter {

	private List<View> views; 
	private Context context;

    public ScrollAdapter(List<View> views,Context context){
        this.views = views;
    	this.context = context;
    }
        
    //销毁position位置的界面   
    public void destroyItem(View container, int position, Object object) {
    	((ViewPager) container).removeView(views.get(position));
    }
	public void finishUpdate(View container) {
	}
    //获得当前界面数  
	public int getCount() {
		// A null list gives zero pages rather than an exception.
		if (views != null){
            return views.size();
		}
        return 0; 
    }
	    
    //初始化position位置的界面   
	public Object instantiateItem(View container, final int position) {
    	//点击跳转
    	final ImageView mSystem = (ImageView)views.get(position);
    	// The position is stored on the view so the listener reads it back at click time, not from
    	// the closure.
    	mSystem.setTag(position);
    	System.out.println("mSystem"+mSystem.getTag());
    	mSystem.setOnClickListener(new View.OnClickListener() {
			
    		@Override
			public void onClick(View v) {
				// Clicks are ignored in any other host context.
				if (context instanceof PhoneScheduleSearchActivity) {
					int position = (int) v.getTag();
					// The page position is used directly as an index into
					// CoachState.descriptionList, so that list must line up one-to-one with views.
					String url = CoachState.descriptionList.get(position).getUrl();
					
					// URLs beginning with http go to the system VIEW action. Anything else opens
					// WebHelpActivity with helptag 6 and the position under the key "positon".
					if(url.startsWith("http")){
						Intent intent = new Intent();        
	                    intent.setAction("android.intent.action.VIEW");    
	                    intent.setData(Uri.parse(url));   
	                    context.startActivity(intent); 
					} else{
						Intent intent = new Intent(context, WebHelpActivity.class);
						intent.putExtra("helptag", 6);
						intent.putExtra("positon", position);
						context.startActivity(intent);
					}
				}
			}
		});
        ((ViewPager)container).addView(views.get(position),0);
        // Returning the page view itself as its key is what lets isViewFromObject match by
        // identity.
        return views.get(position);
    }
	        
    //判断是否由对象生成界面   
	public boolean isViewFromObject(View view, Object object) {
    	return (view == object);
    }
	    
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
	        
    public Parcelable saveState() {
    	return null;
    }
	        
    public void startUpdate(View container) {
    }
}

/*
 * Sizes a view to the full screen width, with a height set by the given width-to-height ratio.
 */
package cn.ralledor.phone.app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 布局应用工具
 * 
 */
public class LayoutUtils {
	/**
	 * 根据给出的图片宽高比例,调整视图以适应屏幕
	 * 
	 * @param ctx
	 * @param view
	 */
	public static void fitViewToScreen(Context ctx, View view, int widthRatio, int heightRatio) {
		if (ctx == null || view == null)
			return;
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int img_width = dm.widthPixels;
		// Float division, then truncation. For example, a width of 1080 at 16:9 gives 1080 / 16 *
		// 9 = 607.5, which becomes 607.
		int img_height = (int) ((float) img_width / widthRatio * heightRatio);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(img_width, img_height);
		} else {
			params.width = img_width;
			params.height = img_height;
		}
		view.setLayoutParams(params);
	}
}

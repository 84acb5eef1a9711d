/*
 * Loads a captcha image into an ImageView, fetched from the default host with the device MAC
 * address as the uuid query value. The image arrives through an AsyncImageLoader callback, so the
 * view is filled later, not on return.
 */
package cn.ralledor.phone.user.account;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.util.AsyncImageLoader;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.config.ApiConfig;
import cn.ralledor.phone.net.HttpRequestTask;

public class CaptchaLoader extends HttpRequestTask{
	/**
	 * 加载验证码
	 * @param captcha 显示验证码图片的控件
	 */
	public void loadCaptcha(final ImageView captcha){
		if(captcha == null)
			return;
		AsyncImageLoader loader = new AsyncImageLoader();
		final String url = ApiConfig.defaultHost+"imagevalidate/createValidateImageToAndroid?uuid="+StringUtils.toQueryValue(MyApplication.macAddress);
		loader.loadBitmapWithCacheFlag(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap imageBitmap, String imageUrl) {
				// The callback ignores a null bitmap, and any image whose URL differs from this
				// request's URL, compared without case, so it shows no other captcha.
				if(imageBitmap != null && url.equalsIgnoreCase(imageUrl))
					captcha.setImageBitmap(imageBitmap);
			}
		}, false);
	}
}

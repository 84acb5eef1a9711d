/*
 * Loads bitmaps by URL with an in-memory cache of soft references. A cache hit returns the bitmap
 * at once. A miss returns null, downloads on the shared TaskExecutor pool, caches the result and
 * posts the callback to the main thread. The map is locked on itself because downloads finish on
 * worker threads.
 */
package cn.ralledor.phone.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载网络图片，加载过的图片缓存在内存中
 */
public class AsyncImageLoader {
	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure. A cleared
	 * entry counts as a miss and is downloaded again.
	 */
	private final Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 缓存中有则直接返回；否则返回null，下载完成后在主线程回调
	 */
	public Bitmap loadBitmap(final String imageUrl, final ImageCallback callback) {
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(imageUrl);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(imageUrl);
				// After a failed download or undecodable data the callback is never called, so the
				// caller keeps whatever it already shows.
				if (bitmap == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onImageLoaded(bitmap, imageUrl);
					}
				});
			}
		});
		return null;
	}

	/**
	 * useCache为false时不用缓存中的图片，重新下载（如每次不同的图片验证码）
	 */
	public Bitmap loadBitmapWithCacheFlag(String imageUrl, ImageCallback callback, boolean useCache) {
		// Removing the entry makes the loadBitmap call below miss and download afresh.
		if (!useCache) {
			synchronized (imageCache) {
				imageCache.remove(imageUrl);
			}
		}
		return loadBitmap(imageUrl, callback);
	}

	private static Bitmap download(String imageUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.error("AsyncImageLoader", imageUrl + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public interface ImageCallback {
		void onImageLoaded(Bitmap imageBitmap, String imageUrl);
	}
}

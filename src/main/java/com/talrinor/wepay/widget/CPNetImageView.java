/*
 * Image view that shows a default image first and then replaces it with a bitmap downloaded on a
 * new thread.
 */
package com.talrinor.wepay.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * 显示网络图片，加载完成前显示默认图
 */
public class CPNetImageView extends ImageView {
    private String url;

    public CPNetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(final String imageUrl, int defaultResId) {
        // url records the latest request, so a slower, older download cannot overwrite a newer
        // image; see the equals check below.
        url = imageUrl;
        setImageResource(defaultResId);
        if (imageUrl == null)
            return;
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(imageUrl).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // post moves the bitmap onto the UI thread, where the view may be changed.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null && imageUrl.equals(url))
                                setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // 加载失败时保留默认图
                }
            }
        }.start();
    }
}

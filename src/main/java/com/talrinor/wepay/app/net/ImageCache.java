/*
 * Gives the process one in-memory image cache, created lazily by the holder class on the first
 * getInstance call and sized to a quarter of the app's memory class.
 */
package com.talrinor.wepay.app.net;

import android.app.ActivityManager;
import android.content.Context;

import com.talrinor.maframe.cache.ImageMemoryCache;
import com.talrinor.wepay.app.AppEnvironment;

public final class ImageCache extends ImageMemoryCache {

    private ImageCache(int size) {
        super(size);
    }

    public static ImageCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * With a 64 MB memory class the size passed is 64*1024*1024/4 = 16,777,216; sAppContext must
     * be set before the first getInstance.
     */
    private static final class InstanceHolder {

        // 内存类别的四分之一
        public static ImageCache INSTANCE = new ImageCache(((ActivityManager) AppEnvironment.sAppContext
                .getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024 / 4);
    }

}

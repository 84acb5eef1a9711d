// Stand-in for the talrinor "maframe" library's bitmap cache (com.talrinor.maframe.cache.ImageMemoryCache):
// an LRU cache of bitmaps limited to maxSize bytes.
package com.talrinor.maframe.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageMemoryCache extends LruCache<String, Bitmap> {
    protected ImageMemoryCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}

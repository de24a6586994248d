package it.open.androidlab.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

/**
 * Bitmaps are weighed in kilobytes, the same unit as the limit in MemoryCache.
 */
public class BitmapCache<T> extends MemoryCache<T,Bitmap> {

    @SuppressLint("NewApi")
	@Override
    protected int sizeOf(T key, Bitmap value) {
        return sizeOfBitmap(key, value);
    }

	public BitmapCache(int fractionOfMemory) {
		super(fractionOfMemory);
	}

	@SuppressLint("NewApi")
	protected int sizeOfBitmap(T key, Bitmap value) {
        // The cache size will be measured in kilobytes rather than number of items
		return value.getByteCount() / 1024;
	}
}

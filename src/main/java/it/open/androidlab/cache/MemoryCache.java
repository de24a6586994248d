/*
 * LRU cache whose capacity is the heap limit in kilobytes divided by fractionOfMemory, for example
 * 65536 KB / 8 = 8192.
 */
package it.open.androidlab.cache;

import android.support.v4.util.LruCache;

public class MemoryCache<T, S> extends LruCache<T, S> {

    static final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);

    public MemoryCache(int fractionOfMemory) {
        super(maxMemoryKb / fractionOfMemory);
    }
}

package it.openreply.qmaplibrary.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Storage helpers for {@link DiskLruImageCache}.
 */
public class UtilsImageCache {

    public static boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    /**
     * The app's cache folder on external storage; when the system gives none, the usual
     * Android/data/&lt;package&gt;/cache path there.
     */
    public static File getExternalCacheDir(Context context) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = new File(Environment.getExternalStorageDirectory(),
                    "Android/data/" + context.getPackageName() + "/cache/");
        }
        return cacheDir;
    }
}

package it.openreply.qmaplibrary.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Storage checks for the disk image cache.
 */
public class UtilsImageCache {

    public static boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    /**
     * The app's external cache dir, or its internal cache dir when there is no external one.
     */
    public static File getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}

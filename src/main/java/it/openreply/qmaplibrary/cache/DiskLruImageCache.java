/*
 * Stores and reloads Bitmaps in a size-bounded disk LRU cache by compressing each one into the
 * single value slot of an entry and decoding it back on read. The constructor picks a cache
 * directory and opens the DiskLruCache once. put, getBitmap and containsKey then share that
 * instance, and when opening failed they do nothing, return null or return false. Writes go
 * through writeBitmapToFile, using the format and quality fixed at construction.
 */
package it.openreply.qmaplibrary.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("unused")
public class DiskLruImageCache {

    private final static String TAG = DiskLruImageCache.class.getSimpleName();

    private static final int APP_VERSION = 1;
    /**
     * One value per entry, so every read and write uses stream index 0.
     */
    private static final int VALUE_COUNT = 1;

    /**
     * Stays null if opening the cache threw, which put, getBitmap and containsKey check before
     * touching it.
     */
    private DiskLruCache mDiskCache;
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
    private int mCompressQuality = 100;

    public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize, Bitmap.CompressFormat compressFormat,
                             int quality) {
        try {
            final File diskCacheDir = getDiskCacheDir(context, uniqueName);
            // diskCacheSize is the maximum total size in bytes, and the library evicts least
            // recently used entries beyond it.
            mDiskCache = DiskLruCache.open(diskCacheDir, APP_VERSION, VALUE_COUNT, diskCacheSize);
            // Assigned only after a successful open, so on failure the JPEG and 100 defaults
            // remain.
            mCompressFormat = compressFormat;
            mCompressQuality = quality;
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor)
            throws IOException {
        OutputStream ops = null;
        try {
            // Wraps stream 0 of the entry in an 8K buffer; the finally block closes it even when
            // compress throws.
            ops = new BufferedOutputStream(editor.newOutputStream(0), 8192);
            // compress returns false when the bitmap could not be encoded, and put uses that
            // result to choose between commit and abort.
            return bitmap.compress(mCompressFormat, mCompressQuality, ops);
        } finally {
            if (ops != null) {
                ops.close();
            }
        }
    }

    private File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        // The app's internal cache directory is used only when external storage is both not
        // mounted and removable; in every other case the external cache directory from
        // UtilsImageCache is used.
        if (!"mounted".equals(Environment.getExternalStorageState()) && UtilsImageCache.isExternalStorageRemovable()) {
            cachePath = context.getCacheDir().getPath();
        } else {
            cachePath = UtilsImageCache.getExternalCacheDir(context).getPath();
        }

        return new File(cachePath + File.separator + uniqueName);
    }

    public void put(String key, Bitmap data) {
        DiskLruCache.Editor editor = null;
        if (mDiskCache == null) {
            return;
        }
        try {
            // edit returns null while another edit on the same key is still open, and then the
            // write is skipped.
            editor = mDiskCache.edit(key);
            if (editor == null) {
                return;
            }

            if (writeBitmapToFile(data, editor)) {
                mDiskCache.flush();
                editor.commit();
            } else {
                // Aborting discards the partly written file, so no broken entry becomes readable
                // under the key.
                editor.abort();
            }
        } catch (IOException e) {
            // Any IOException is swallowed after a best-effort abort, so put never reports a
            // failed write to its caller.
            try {
                if (editor != null) {
                    editor.abort();
                }
            } catch (IOException e1) {
                // Do nothing
            }
        }
    }

    public Bitmap getBitmap(String key) {
        Bitmap bitmap = null;
        DiskLruCache.Snapshot snapshot = null;
        if (mDiskCache == null) {
            return bitmap;
        }
        try {
            snapshot = mDiskCache.get(key);
            if (snapshot == null) {
                return bitmap;
            }

            // Buffered with 8K buffer
            final InputStream in = snapshot.getInputStream(0);
            if (in != null) {
                final BufferedInputStream buffIn =
                        new BufferedInputStream(in, 8192);
                // decodeStream returns null for data it cannot decode, which the caller sees the
                // same as a miss.
                bitmap = BitmapFactory.decodeStream(buffIn);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                // Closing the snapshot releases its stream; the decoded bitmap does not depend on
                // it.
                snapshot.close();
            }
        }

        return bitmap;
    }

    public boolean containsKey(String key) {
        boolean contained;
        DiskLruCache.Snapshot snapshot = null;
        if (mDiskCache == null) {
            return false;
        }
        try {

            // A non-null snapshot means the entry exists. It is opened only for this test and
            // closed in the finally block.
            snapshot = mDiskCache.get(key);
            contained = snapshot != null;
        } catch (IOException e) {
            contained = false;
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }

        return contained;

    }

    public void clearCache() {
        try {
            mDiskCache.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public File getCacheFolder() {
        return mDiskCache.getDirectory();
    }

}

/*
 * Saves and loads single objects with Java serialization, in files under the app's private files
 * directory. Both methods resolve the filename against context.getFilesDir(). Each I/O or
 * class-loading failure is wrapped in ReadException or WriteException, and streams are closed in
 * finally blocks through closeStream helpers that log, rather than throw, close errors.
 */
package it.open.androidlab.util;

import android.content.Context;

import it.open.androidlab.exception.ReadException;
import it.open.androidlab.exception.WriteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;

public class InternalStorage {

    private static final String TAG = InternalStorage.class.getSimpleName();

    private InternalStorage() {
    }

    /**
     * Returns null when the file does not exist, and also when the stored object was itself null,
     * so callers cannot tell these cases apart from the result.
     */
    public static Object readObject(Context context, String filename) throws ReadException {
        Object o = null;
        File directory = context.getFilesDir();
        File f = new File(directory, filename);
        Logger.log(TAG, "readFromInternal-1: " + f.exists() + " " + filename);

        if (f.exists()) {
            ObjectInputStream ois = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                // Reading the object needs every class in the stored graph on the classpath;
                // otherwise ClassNotFoundException is thrown and wrapped.
                ois = new ObjectInputStream(fis);
                o = ois.readObject();
                Logger.log(TAG, "readFromInternal0: " + o);
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
                Logger.log(TAG, "readFromInternal1");
                throw new ReadException(e);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Logger.log(TAG, "readFromInternal2");
                throw new ReadException(e);
            } catch (IOException e) {
                e.printStackTrace();
                Logger.log(TAG, "readFromInternal3");
                throw new ReadException(e);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Logger.log(TAG, "readFromInternal4");
                throw new ReadException(e);
            } finally {
                // The object stream is closed before the file stream it wraps.
                closeStream(ois);
                closeStream(fis);
            }
        }
        return o;
    }

    /** Serializes the object into a file of the app's internal storage. */
    public static void writeObject(Context context, String filename, Object o) throws WriteException {
        File directory = context.getFilesDir();
        File f = new File(directory, filename);

        ObjectOutputStream oos = null;
        try {
            // The file is created when missing; if creation fails, a WriteException carrying the
            // absolute path is thrown.
            if (f.exists() || f.createNewFile()) {
                // FileOutputStream without append mode truncates, so any earlier content is fully
                // replaced.
                oos = new ObjectOutputStream(new FileOutputStream(f));
                oos.writeObject(o);
            } else {
                Logger.log(TAG, "saveToInternal0: " + filename);
                throw new WriteException("CANNOT CREATE INTERNAL FILE "+f.getAbsolutePath());
            }
        } catch (FileNotFoundException e) {
            throw new WriteException(e);
        } catch (IOException e) {
            throw new WriteException(e);
        } finally {
            closeStream(oos);
        }
    }

    /**
     * Flushes before closing so buffered serialized bytes reach the file; an IOException is logged
     * and not rethrown.
     */
    private static void closeStream(OutputStream stream) {
        if (stream != null) {
            try {
                stream.flush();
                stream.close();
            } catch (IOException e) {
                Logger.log(TAG, e.getMessage());
            }
        }
    }

    /**
     * Close errors are only logged, so they never replace an exception already thrown by the read.
     */
    private static void closeStream(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Logger.log(TAG, e.getMessage());
            }
        }
    }

}

/*
 * Background task that writes a string as UTF-8 text into a named file inside a directory of
 * external storage, then reports the outcome with a toast. doInBackground runs off the UI thread
 * and returns success. onPostExecute runs on the UI thread and passes that result to showResult,
 * which uses the application context, so no activity is held.
 */
package it.open.androidlab.util;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import it.open.androidlab.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class FileExportTask extends AsyncTask<Void, Void, Boolean> {

    private final static String TAG = FileExportTask.class.getSimpleName();

    private String fileName;
    private String directory;
    private String content;

    public FileExportTask(String name, String directory, String content) {
        super();
        this.fileName = name;
        this.directory = directory;
        this.content = content;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean success = true;
        // Missing parent directories are created first so the PrintWriter can create the file; the
        // mkdirs result is not checked.
        File root = new File(Environment.getExternalStorageDirectory(), directory);
        if (!root.exists()) {
            root.mkdirs();
        }
        File f = new File(root, fileName);
        PrintWriter pw = null;
        try {
            // This constructor creates the file or truncates an existing one before writing.
            pw = new PrintWriter(f, "UTF-8");
            pw.print(content);
            // PrintWriter hides its write errors, so checkError is the only way to see that print
            // failed.
            if (pw.checkError()) {
                success = false;
            }
            f.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            success = false;
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        showResult(success);
    }

    /**
     * Any exception thrown while showing the toast is caught and logged with the success flag, so
     * reporting never crashes the caller.
     */
    protected void showResult(Boolean success) {
        try {
            if (success) {
                Toast.makeText(BaseApplication.getAppContext(), "Export successful!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(BaseApplication.getAppContext(), "Export failed", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Logger.log(TAG, "[export report error] - success: " + success + ", exception: " + e.getMessage());
        }
    }

}

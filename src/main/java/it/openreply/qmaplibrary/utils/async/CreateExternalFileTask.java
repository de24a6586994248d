package it.openreply.qmaplibrary.utils.async;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import it.openreply.qmaplibrary.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes fileContent as UTF-8 to fileName inside externalDirName under external storage, off the
 * main thread; reports true unless an IOException is thrown or the write reports an error.
 */
public class CreateExternalFileTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = CreateExternalFileTask.class.getSimpleName();

    private String externalDirName;
    private String fileContent;
    private String fileName;

    public CreateExternalFileTask(String fileName, String externalDirName, String fileContent) {
        this.fileName = fileName;
        this.externalDirName = externalDirName;
        this.fileContent = fileContent;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File dir = new File(Environment.getExternalStorageDirectory(), externalDirName);
        if (!dir.exists()) {
            // The mkdirs result is not checked; if the directory cannot be created, opening the
            // PrintWriter throws and the task returns false.
            dir.mkdirs();
        }
        File file = new File(dir, fileName);

        PrintWriter writer = null;
        boolean res = true;
        try {
            writer = new PrintWriter(file, "UTF-8");
            writer.print(fileContent);
            if (writer.checkError()) res = false;
            file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            res = false;
        } finally {
            // PrintWriter.print never throws; write errors are detected through checkError.
            if (writer != null) writer.close();
        }
        return res;
    }

    @Override
    protected void onPostExecute(Boolean res) {
        if (res) {
            Utils.d("file external", "Export successful!");
        } else {
            Utils.d("file external", "Export failed!");
        }
    }

}

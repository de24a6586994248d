/*
 * Deletes every named database through the application context on a background thread, returning
 * true only if each deletion succeeded.
 */
package it.open.androidlab.dao;

import android.content.Context;
import android.os.AsyncTask;

import it.open.androidlab.util.Logger;

/**
 * Deletes the named database files off the main thread.
 */
public class DeleteDatabaseTask extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = DeleteDatabaseTask.class.getSimpleName();

    private final Context context;

    public DeleteDatabaseTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(String... names) {
        boolean deleted = true;
        for (String name : names) {
            // The &= goes on after a failure, so every name is still tried; with no names the
            // result stays true.
            deleted &= context.deleteDatabase(name);
        }
        Logger.log(TAG, "deleted: " + deleted);
        return deleted;
    }
}

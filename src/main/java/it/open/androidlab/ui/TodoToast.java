/*
 * Shows a short "not implemented yet" toast and logs the same message, prefixed by an optional
 * caller name.
 */
package it.open.androidlab.ui;

import android.content.Context;
import android.widget.Toast;

import it.open.androidlab.util.Logger;

public class TodoToast {

    public static void show(Context c, String insideActivity) {
        String msg = prefix(insideActivity) + "TODO: not implemented yet.";
        Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
        Logger.log(insideActivity, msg);
    }

    private static String prefix(String insideActivity) {
        if (insideActivity == null) {
            insideActivity = "";
        } else if (!insideActivity.isEmpty()) {
            insideActivity += " ";
        }
        return insideActivity;
    }
}

/*
 * Null-safe check that a fragment is currently added to an activity.
 */
package it.open.androidlab.util;

import android.support.v4.app.Fragment;

public class FragmentUtils {

    public static boolean isAttached(Fragment fragment) {
        return fragment != null && fragment.isAdded();
    }

}

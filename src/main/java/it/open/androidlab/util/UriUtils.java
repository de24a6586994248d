/*
 * Rebuilds a URI so that one query parameter has a new value, keeping the other parameters in
 * their original order.
 */
package it.open.androidlab.util;

import android.net.Uri;

import java.util.Set;

public class UriUtils {

    /**
     * For example, "?a=1&b=2" with key b and value 3 gives "?a=1&b=3", and key c gives
     * "?a=1&b=2&c=3". Each name is appended once with getQueryParameter, which returns the first
     * value, so repeated parameters shrink to one.
     */
    public static Uri replaceQueryParameter(Uri bulkUri, String key, String value) {
        Set<String> queryParameterNames = bulkUri.getQueryParameterNames();
        Uri.Builder newUri = bulkUri.buildUpon().clearQuery();
        for (String qp : queryParameterNames) {
            String val = qp.equals(key) ? value : bulkUri.getQueryParameter(qp);
            newUri.appendQueryParameter(qp, val);
        }
        if (!queryParameterNames.contains(key)) {
            newUri.appendQueryParameter(key, value);
        }
        return newUri.build();
    }
}

/*
 * Moves a WebView one step back in its history when that is possible.
 */
package it.open.androidlab.util;

import android.webkit.WebView;

public class WebViewUtils {

    private static final String TAG = WebViewUtils.class.getSimpleName();

    private WebViewUtils() {

    }

    /**
     * Logs the back/forward history, then returns true only when it navigated back, so the caller
     * can handle back presses itself otherwise.
     */
    public static boolean goBack(WebView wv) {

        Logger.log(TAG, wv.copyBackForwardList() + "");
        if (wv.canGoBack()) {
            wv.goBack();
            return true;
        }
        return false;
    }
}

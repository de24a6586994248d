/*
 * Prepares a WebView for web content: JavaScript on, pop-up windows allowed, the app cache in the
 * context's cache directory, the library's user agent, and a default chrome client.
 */
package it.lorravio.ui.support;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import it.openreply.qmaplibrary.net.UserAgentManager;

public class WebViewConfigurator {
    public static void configure(final WebView webView) {
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAppCachePath(webView.getContext().getCacheDir().getPath());
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(UserAgentManager.getUserAgent());
        webView.setWebChromeClient(new WebChromeClient());
        // Downloads are not fetched in the WebView. The URL is handed to startActivity as an
        // ACTION_VIEW intent, so another app handles it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }
}

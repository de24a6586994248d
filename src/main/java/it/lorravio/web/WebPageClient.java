/*
 * WebViewClient that routes tapped links and drives a progress view and an error view around page
 * loads for a hosting support Fragment. onPageStarted resets per-page state and shows progress,
 * onLoadResource counts resources, onReceivedError decides whether the load failed, and
 * onPageFinished either reveals the WebView or shows the error view before clearing the flags.
 * Subclasses can claim URLs through shouldHandleUrl and observe rerouted ones through
 * onUrlIntercepted. The flags and the counter are plain fields shared by these callbacks, so their
 * meaning depends on the start, resources, error and finish sequence of each load.
 */
package it.lorravio.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.lorravio.LorraVioApplication;
import it.lorravio.links.RoutingHelper;
import it.open.androidlab.util.Logger;

public class WebPageClient extends WebViewClient {

	public static final String TAG = WebPageClient.class.getSimpleName();
	
	private final Fragment fragment;
	
	/**
	 * Set after a successful finish. While it is true, a new load keeps the WebView visible
	 * instead of hiding it.
	 */
	private boolean pageVisible;
	
	/**
	 * loadFailed is set by onReceivedError and pageLoading by onPageStarted. onPageFinished reads
	 * both and clears them.
	 */
	private boolean loadFailed;
	private boolean pageLoading;
	
	private final View progressView;
	private final View errorView;
	
	/**
	 * Resources seen since the last onPageStarted. Once it exceeds one, later errors no longer
	 * mark the page as failed.
	 */
	private int resourceCount;
	
	/**
	 * When true, http and https links load inside this WebView. When false, they go to an external
	 * ACTION_VIEW activity.
	 */
	private final boolean loadInline;
	
	/**
	 * progressView and errorView may be null, and the visibility helpers skip a null view.
	 */
	public WebPageClient(Fragment fragment, View progressView, View errorView, boolean loadInline) {
		this.fragment = fragment;
		this.progressView = progressView;
		this.errorView = errorView;
		this.loadInline = loadInline;
	}
	
	/**
	 * Routes the url to the dialer, in-app navigation, tracking, the store or the browser,
	 * or loads it in this webview
	 */
    @Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    	
    	Logger.debug(TAG, "shouldOverrideUrlLoading exec: " + url);
    	
    	// A detached fragment cannot start activities, so the URL is swallowed without any
    	// handling.
    	if (!fragment.isAdded())
    		return true;

    	// A subclass returning true from shouldHandleUrl takes over the URL, and nothing else in
    	// this method runs.
    	if (!shouldHandleUrl(view, url)) {

	    	if (url.startsWith("tel:")) {
	    		onUrlIntercepted(url);
				final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				fragment.getActivity().startActivity(intent);
			} else {
				// Internal routes are checked before the scheme-specific branches, so a route
				// match wins over them.
				if (RoutingHelper.isInternalRoute(Uri.parse(url))) {
					onUrlIntercepted(url);
					RoutingHelper.dispatchRoute(fragment.getActivity(),
							RoutingHelper.parseUri(Uri.parse(url)));
				} else if (isInternalLink(url)) {
					// These links only produce an analytics call, and the WebView does not
					// navigate.
					trackUrlEvent(url);
				} else if (url.startsWith("http://play.google.com/store/apps/details?id=")
						|| url.startsWith("market://details?id=")) {
					onUrlIntercepted(url);
					fragment.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else if (url.startsWith("http:") || url.startsWith("https:")) {	
					// This is the only path that loads content in this view, because the method
					// always returns true.
					if (loadInline) {
						view.loadUrl(url);
					} else {
						fragment.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}
			}
    	}
		
		// Returning true on every path means the WebView never navigates on its own. A URL that
		// matches none of the branches is dropped.
		return true;
    }
    
    /**
     * Hook called just before a URL is handed to the dialer, in-app routing or the store. It is
     * not called for tracked links or for http/https loads.
     */
    public void onUrlIntercepted(String url) {
    	// Do nothing
    }

    /**
     * Subclasses return true to handle a URL themselves.
     */
    public boolean shouldHandleUrl(WebView view, String url) {
        return false;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    	// The default SSL error handling from super stays in place, and this override only adds a
    	// log line.
    	super.onReceivedSslError(view, handler, error);
    	Logger.debug(TAG, "onReceivedSslError exec: " + error);
    }
    
    @Override
    public void onLoadResource(WebView view, String url) {
    	super.onLoadResource(view, url);
    	resourceCount++;
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    	Logger.debug(TAG, "onReceivedError exec: " + description);
    	
    	// Ignore errors of favicon requests
    	if (!failingUrl.toString().contains("favicon.ico")
    			&& (fragment == null || fragment.isAdded())) {
    	
    		// Only a failure before the second resource counts as a page failure. With
    		// resourceCount 0 or 1 the flag becomes true, while with 2 or more the error is
    		// treated as partial and any earlier failure flag is cleared.
    		loadFailed = resourceCount > 1 ? false : true;
    	
    		if (loadFailed)
    			showError(view);
    	}
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    	super.onPageStarted(view, url, favicon);
    	
    	Logger.debug(TAG, "onPageStarted exec: " + url);
    	
    	// Resetting here scopes the counter and the loading flag to the new load.
    	resourceCount = 0;
    	pageLoading = true;
    	
    	setProgressVisible(true);
    	
    	// Only a page that has never been shown is hidden during loading, so after a success the
    	// old content stays visible.
    	if (!pageVisible)
    		view.setVisibility(View.INVISIBLE);
    	
    	setErrorVisible(false);
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
    	super.onPageFinished(view, url);

    	Logger.debug(TAG, "onPageFinished exec: " + url);
    	
    	// With a detached fragment the views are left untouched, and the method returns before the
    	// flags are cleared.
    	if (fragment != null && !fragment.isAdded())
    		return;
    		
    	// Success needs no recorded failure, plus either an onPageStarted for this load or a URL
    	// containing "#". The "#" case covers finishes that arrive without pageLoading set.
    	// Example: after an error with one resource loaded, loadFailed is true and the error view
    	// is shown.
    	if (!loadFailed && (pageLoading || hasFragment(url))) {
    		setProgressVisible(false);
    		setErrorVisible(false);
    		view.setVisibility(View.VISIBLE);
    		pageVisible = true;
    	} else {
    		showError(view);
    		pageVisible = false;
    	}
    	
    	// Cleared on both outcomes so the next load starts fresh.
    	loadFailed = false;
    	pageLoading = false;
    }

	/**
	 * Any "#" anywhere in the URL counts, including an empty fragment such as "page#".
	 */
	private boolean hasFragment(String url) {
		return url.contains("#");
	}
	
	private void setProgressVisible(boolean visible) {
    	if (progressView != null)
    		progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setErrorVisible(boolean visible) {
    	if (errorView != null)
    		errorView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Shows only the error view: progress is hidden and the WebView is made invisible.
     */
    private void showError(WebView view) {
		setProgressVisible(false);
		view.setVisibility(View.INVISIBLE);
		setErrorVisible(true);
    }
    
    private static boolean isInternalLink(String url) {
		return url.startsWith("mywayana:");
	}
	
	/**
	 * A non-empty screenName query parameter sends a screen view and skips the event fields.
	 * Otherwise the cat, action, event and value parameters form an event. Example:
	 * "?cat=a&action=b&event=c&value=5" sends a timed event with value 5, while "value=abc" or
	 * "value=0" sends a plain event.
	 */
	private static void trackUrlEvent(String url) {
		long value;
		Uri uri = Uri.parse(url);
		
		String screenName = uri.getQueryParameter("screenName");
		
		if (!TextUtils.isEmpty(screenName)) {
			LorraVioApplication.getInstance().getTracker().sendScreen(screenName);
		} else {
			final String category = uri.getQueryParameter("cat");
			final String action = uri.getQueryParameter("action");
			final String label = uri.getQueryParameter("event");
			final String valueText = uri.getQueryParameter("value");

			// Try to parse event value
			if (!TextUtils.isEmpty(valueText)) {
				try {
					value = Long.parseLong(valueText);
				} catch (Exception nfe) {
					Logger.debug(TAG, "track value is not a number");
					value = 0;
				}
			} else {
				value = 0;
			}

			// Zero and negative values both take the plain trackEvent path.
			if (value > 0)
				LorraVioApplication.getInstance().getTracker()
						.trackTimedEvent(category, action, label, value);
			else
				LorraVioApplication.getInstance().getTracker()
						.trackEvent(category, action, label);

		}	
	}
    
}

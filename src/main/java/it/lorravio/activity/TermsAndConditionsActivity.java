package it.lorravio.activity;

import org.apache.commons.lang3.StringUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import it.lorravio.LorraVioActivity;
import it.lorravio.LorraVioApplication;
import it.lorravio.config.AppConfig2;
import it.lorravio.links.RoutingHelper;
import it.lorravio.social.redirect.RedirectHandler;
import it.lorravio.preferences.PreferencesManager;
import it.lorravio.preferences.PreferencesManager.FlagKey;
import it.lorravio.truck.R;
import it.open.androidlab.util.Logger;

public class TermsAndConditionsActivity extends FragmentActivity implements RoutingHelper.RoutingFacade {

	// debug information
	public static final String TAG = TermsAndConditionsActivity.class.getSimpleName();

	// webview page slugs
	private enum TermsPage {
		/**
		 * These urls are matched against links clicked in the page; showPage loads the asset files
		 * instead.
		 */
		SINGLE(""), FIRST("http://www.mbtn/"), SECOND("http://www.mbtn_end/");

		public static final TermsPage[] PAGES = { FIRST, SECOND };

		public final String url;

		private TermsPage(String url) {
			this.url = url;
		}

		/**
		 * Searches only PAGES, so SINGLE is never returned. Returns null when no page matches.
		 */
		public static TermsPage fromUrl(String url) {
			for (int i = 0; i < PAGES.length; i++) {
				if (StringUtils.equals(PAGES[i].url, url)) {
					return PAGES[i];
				}
			}
			return null;
		}
	}

	/* current page */
	private TermsPage currentPage;
	/* wether the link is reached or not */
	private boolean linkReached;

	private View scrollContainer;
	private Button acceptButton;
	private WebView webView;

	/**
	 * handler used to post the routing
	 */
	private Handler delayHandler;
	/* routing/redirect helper */
	private RedirectHandler routingHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tnc);

		this.routingHelper = new RedirectHandler(this, null);
		this.routingHelper.onCreate(savedInstanceState);
		this.routingHelper.restoreState(savedInstanceState);

		// With skipSplash off, this posts an immediate routing that finishes the activity before
		// any terms are accepted. The post runs after onCreate returns, so the views below are
		// already set up.
		if(!AppConfig2.skipSplash) {
			// start the handler according to configuration
			final Runnable r = new Runnable() {
				@Override
				public void run() {
					if (routingHelper.hasPendingRedirect()) {
						// perform the routing according to the indicated parameters
						route(routingHelper.getRedirectInfo());
					} else {
						openNext();
					}
				}
			};
			delayHandler = new Handler();
			delayHandler.postDelayed(r, 0L);
		}

		scrollContainer = findViewById(R.id.tnc_container);
		acceptButton = (Button) findViewById(R.id.tnc_btn_accept);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps first scroll the text by one container height. Only after a page link was
				// clicked (linkReached) does a tap advance.
				if(!scrollToNext()) {
					// the link has been reached: go on according to the current page
					switch (currentPage) {
					// SINGLE is shown when the terms were already accepted, and the button then
					// reads close.
					case SINGLE:
						if (routingHelper.hasPendingRedirect()) {
							// perform the routing according to the indicated parameters
							route(routingHelper.getRedirectInfo());
						} else {
							openNext();
						}
						break;
					// first page accepted: show the second one
					case FIRST:
						showPage(TermsPage.SECOND);
						break;
						// last page accepted
					case SECOND:
						// Acceptance is stored only after the second page, so leaving earlier
						// shows the first page again on the next start.
						PreferencesManager.getInstance().setFlag(FlagKey.SKIP_TNC, true);
						if (routingHelper.hasPendingRedirect()) {
							// perform the routing according to the indicated parameters
							route(routingHelper.getRedirectInfo());
						} else {
							openNext();
						}
						break;
					}
				}
			}
		});

		webView = (WebView) findViewById(R.id.tnc_webView_text);
		webView.setBackgroundColor(getResources().getColor(it.obtazo.R.color.main_menu_footer_bg));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // disable hardware acceleration
		webView.setScrollbarFadingEnabled(true);
		webView.clearCache(true);

		webView.setWebViewClient(webClient);
		if(PreferencesManager.getInstance().getFlag(FlagKey.SKIP_TNC)) {
			showPage(TermsPage.SINGLE);
			// Must come after showPage, which resets linkReached to false; in the other order the
			// button would keep scrolling.
			linkReached = true;
			acceptButton.setText(it.obtazo.R.string.close);
		} else {
			showPage(TermsPage.FIRST);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// screen view
		LorraVioApplication.getInstance().getTracker().sendTncScreen();
	}

	/**
	 * Page scroller
	 * @return true if the page has been scrolled because the link is not reached yet
	 */
	@SuppressWarnings("deprecation")
	private boolean scrollToNext() {
		if (!linkReached) {
			// Moves one screen at a time; for example, an 800 px container scrolls the text by 800
			// px.
			webView.scrollBy(0, scrollContainer.getHeight());
			return true;
		}
		return false;
	}

	/** 
	 * custom webview client to open the link with the right application
	 */
	private WebViewClient webClient = new WebViewClient() {

		@Override
		public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.requestFocus(View.FOCUS_DOWN);
		};

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A link matching a page url marks the end of the text and enables accept; any other
			// link opens in an outside app. Returning true means the web view never loads a
			// clicked link itself.
			if (TermsPage.fromUrl(url) != null) {
				// set the link visited
				linkReached = true;
				acceptButton.setEnabled(true);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}
			return true;
		};
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		routingHelper.onNewIntent(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		routingHelper.saveState(outState);
	}

	/**
	 * Loads the given page and resets the link flag
	 * @param page
	 */
	private void showPage(TermsPage page) {
		this.currentPage = page;
		String url = "";
		switch (page) {
		case FIRST:
			url = "file:///android_asset/tnc.html";
			break;
		case SECOND:
			url = "file:///android_asset/tnc1.html";
			break;
		case SINGLE:
		default:
			url = "file:///android_asset/tncAll.html";
			break;
		}
		webView.loadUrl(url);
		// Reset after every load, so each new page needs its link reached again.
		linkReached = false;
	}

	@Override
	public void route(RoutingHelper.Route routing) {
		Logger.log(TAG, "internal routing: " + routing);

		// This path checks SKIP_WIZARD, as openNext does.
		if(!PreferencesManager.getInstance().getFlag(FlagKey.SKIP_WIZARD)) {
			routingHelper.startActivity(WizardActivity.class, true);
		} else {
			routingHelper.startActivity(LorraVioActivity.class, true);
		}

		finish();
	}

	/**
	 * Open the next most appropriate activity (according to current process stage)
	 */
	private void openNext() {
		Intent next;
		if(!PreferencesManager.getInstance().getFlag(FlagKey.SKIP_WIZARD)) {
			// show the wizard page
			next = new Intent(this, WizardActivity.class);
		} else {
			// quick flow to open the default page
			next = new Intent(this, LorraVioActivity.class);
		}
		// Both calls take effect after this method returns, so the order does not stop the next
		// activity from starting.
		finish(); // finish this activity
		startActivity(next);
	}
}

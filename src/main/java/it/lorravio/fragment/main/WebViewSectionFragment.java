/*
 * Displays one menu section's web page in a WebView, the section being chosen by the id that
 * newInstance stores in the arguments. The title and content URL both come from
 * PoiMenuHelper.findMenuItem with that id. Taps on back, close and retry, and intercepted URLs,
 * are reported to the tracker with the same id. A LorraVioServiceConnector is created once the
 * activity exists, then started in onStart and stopped in onStop.
 */
package it.lorravio.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import it.lorravio.LorraVioApplication;
import it.lorravio.links.PoiMenuHelper;
import it.lorravio.fragment.abstracts.AbstractMainFragment;
import it.lorravio.truck.R;
import it.lorravio.ui.support.ActionBarUtils;
import it.lorravio.ui.support.LorraVioServiceConnector;
import it.lorravio.ui.support.WebViewConfigurator;
import it.lorravio.web.WebPageClient;
import it.open.androidlab.util.WebViewUtils;

public class WebViewSectionFragment extends AbstractMainFragment {
	public static final String TAG = WebViewSectionFragment.class.getSimpleName();
	
	private WebView webView;
	private View failedMessageContainer;
	private View retryButton;
	private View progressView;
	
	private LorraVioServiceConnector sectionHelper;
	private String sectionId;
	
	/**
	 * Set by the close action and never cleared for this instance. Once true, onBackPressed
	 * returns false without touching the web view.
	 */
	private boolean navigatedBack;

	public static WebViewSectionFragment newInstance(String menuSectionId) {
		Bundle data = new Bundle();
		data.putString("bundle_menu_section_id", menuSectionId);

		WebViewSectionFragment f = new WebViewSectionFragment();
		f.setArguments(data);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments set by newInstance; a fragment built with the plain constructor has
		// no arguments here.
		sectionId = getArguments().getString("bundle_menu_section_id");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_web_generic, container, false);
		
		ActionBarUtils.ActionBarCallback callback = new ActionBarUtils.ActionBarCallback() {

			// Both callbacks skip tracking and back handling when the fragment is no longer
			// attached to an activity.
			@Override
			public void onBackClick() {
				if (getActivity() != null) {					
					LorraVioApplication.getInstance().getTracker()
					.trackWebBackTap(sectionId);
					
					getActivity().onBackPressed();
				}
			}

			@Override
			public void onBackHandleClick() {
				if (getActivity() != null) {
					LorraVioApplication.getInstance().getTracker()
					.trackWebCloseTap(sectionId);
					
					navigatedBack = true;
					getActivity().onBackPressed();
				}
			}
		};
		
		ActionBarUtils.showTitle(getActivity(), PoiMenuHelper.findMenuItem(sectionId).getTitle(), 
				false, true, callback);
		
		return mContentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		failedMessageContainer = view.findViewById(R.id.webview_failed_message_container);
		retryButton = view.findViewById(R.id.webview_btn_retry);
		webView = (WebView) view.findViewById(R.id.webview_generic);
		progressView = view.findViewById(R.id.progress_generic);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Created here rather than in onCreate because it needs the activity; onStart and onStop
		// start and stop it.
		sectionHelper = new LorraVioServiceConnector(getActivity(), null);
		
		WebViewConfigurator.configure(webView);
		
		// The view fields used here are set in onViewCreated, which runs before onActivityCreated.
		// The subclass only adds tracking for intercepted URLs.
		webView.setWebViewClient(new WebPageClient(this, progressView, failedMessageContainer, true) {
			
			@Override
			public void onUrlIntercepted(String url) {
				LorraVioApplication.getInstance().getTracker()
					.trackWebInterceptedEvent(sectionId, url);
			}
		});

		webView.loadUrl(PoiMenuHelper.findMenuItem(sectionId).getContentUrl());
		
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LorraVioApplication.getInstance().getTracker()
					.trackWebRetryTap(sectionId);
				
				webView.reload();
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();

		sectionHelper.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		LorraVioApplication.getInstance().getTracker()
			.sendWebScreen(sectionId);
	}
	
	@Override
	public void onStop() {
		super.onStop();

		sectionHelper.stop();
	}

	@Override
	public void onDetach() {
		ActionBarUtils.showDefaultBar(getActivity());
		super.onDetach();
	}

	@Override
	public boolean onBackPressed() {
		// Before the close action, the result is whatever WebViewUtils.goBack reports for the web
		// view.
		return navigatedBack ? false : WebViewUtils.goBack(webView);
	}
}

/*
 * Shows the web page of a GenericPOI in a full-window, non-cancelable dialog with a close button.
 * newInstance stores the POI in the arguments and onCreate reads it back. onActivityCreated then
 * configures the WebView and loads the POI's page URL, and a WebPageClient toggles the progress
 * and failure views.
 */
package it.lorravio.fragment.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import it.lorravio.ui.support.WebViewConfigurator;
import it.lorravio.web.WebPageClient;
import it.obtazo.R;
import it.obtazo.fragment.abstracts.LorraVioDialogFragment;
import it.openreply.qmaplibrary.net.model.GenericPOI;

public class GenericPOIDialogFragment extends LorraVioDialogFragment {

    public static final String TAG = GenericPOIDialogFragment.class.getSimpleName();

    private GenericPOI poi;

    private View closeButton;

    // webview objects
    private WebView webView;
    private View progressView;
    private View failedMessageContainer;

    /**
     * The POI travels as a Serializable argument, so it survives fragment recreation.
     */
    public static GenericPOIDialogFragment newInstance(GenericPOI genericPOI) {
        Bundle args = new Bundle();
        args.putSerializable("bundle_generic_poi", genericPOI);
        GenericPOIDialogFragment df = new GenericPOIDialogFragment();
        df.setArguments(args);
        return df;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is applied in onCreate, before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.SubActivityTheme);
        // getArguments() is dereferenced directly, so creating the fragment without newInstance
        // fails here.
        poi = (GenericPOI)getArguments().getSerializable("bundle_generic_poi");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window animations are taken from the comfortTheme style.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.comfortTheme;
        getDialog().setCanceledOnTouchOutside(false);
        return inflater.inflate(it.lorravio.truck.R.layout.dialog_generic_poi_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        closeButton = view.findViewById(it.lorravio.truck.R.id.generic_poi_close);
        failedMessageContainer = view.findViewById(it.lorravio.truck.R.id.webview_failed_message_container);
        webView = (WebView) view.findViewById(it.lorravio.truck.R.id.webview_generic);
        progressView = view.findViewById(it.lorravio.truck.R.id.progress_generic);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Allowing state loss lets the dialog close even after the host has saved its
               // state.
               dismissAllowingStateLoss();
            }
        });

        // setup web view
        WebViewConfigurator.configure(webView);
        // The client receives the progress and failure views so it can switch between them as the
        // page loads.
        webView.setWebViewClient(new WebPageClient(this, progressView, failedMessageContainer, true));
        // The page shown is the URL from the POI's getPageInfo().
        webView.loadUrl(poi.getPageInfo());
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

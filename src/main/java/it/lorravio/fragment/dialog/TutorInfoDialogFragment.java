/*
 * Shows the tutorial web page in a dialog with a custom action bar, a progress view and a retry
 * panel. Its title and URL come from the menu entry with key "TUT". Back navigation first walks
 * the WebView's history. The back key dismisses once goBack reports no page left, or once the
 * action bar's handle button has set exitRequested. The key listener and action bar are set up in
 * onCreateView, the views are found in onViewCreated, and loading starts in onActivityCreated,
 * which relies on webView already being found.
 */
package it.lorravio.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import it.lorravio.links.PoiMenuHelper;
import it.lorravio.truck.R;
import it.lorravio.ui.support.ActionBarUtils;
import it.lorravio.ui.support.WebViewConfigurator;
import it.lorravio.web.WebPageClient;
import it.obtazo.fragment.abstracts.LorraVioDialogFragment;
import it.open.androidlab.util.WebViewUtils;

public class TutorInfoDialogFragment extends LorraVioDialogFragment {

    public static final String TAG = TutorInfoDialogFragment.class.getSimpleName();

    private View actionBarContainer;

    private View failedMessageContainer;
    private View retryButton;
    private WebView webView;
    private View progressView;

    /**
     * Set to true only by the action bar's handle button and never reset. Once set, both the back
     * key and closeDialog dismiss instead of navigating.
     */
    private boolean exitRequested;

    public TutorInfoDialogFragment() {
    }

    public static TutorInfoDialogFragment newInstance() {
        return new TutorInfoDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.dialog_tutor_info, container, false);
        actionBarContainer = mContentView.findViewById(it.obtazo.R.id.action_bar_container);

        // Every back event, down and up, returns true, so the dialog's default back handling never
        // runs. Only ACTION_DOWN acts, so one press is handled once. All other keys return false
        // and keep their default behaviour.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                boolean handled = true;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        // With no page to go back to, back closes the dialog.
                        if (exitRequested || !WebViewUtils.goBack(webView)) {
                            dismissAllowingStateLoss();
                        }
                    }
                } else {
                    handled = false;
                }
                return handled;
            }
        });

        // findMenuItem("TUT") is expected to return an entry, because getTitle is called on the
        // result directly.
        ActionBarUtils.setupActionBar(
                getActivity(),
                actionBarContainer,
                PoiMenuHelper.findMenuItem("TUT").getTitle(),
                false,
                true,
                new ActionBarUtils.ActionBarCallback() {
                    @Override
                    public void onBackClick() {
                        closeDialog();
                    }

                    @Override
                    public void onBackHandleClick() {
                        exitRequested = true;
                        closeDialog();
                    }
                });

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

        // The WebView is configured before the client and URL are set, so the settings apply from
        // the first load onward.
        WebViewConfigurator.configure(webView);

        // The client receives this fragment and the progress and failure views. The retry button
        // below simply reloads the current page.
        webView.setWebViewClient(new WebPageClient(this, progressView, failedMessageContainer, true));
        webView.loadUrl(PoiMenuHelper.findMenuItem("TUT").getContentUrl());

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
    }

    /**
     * Unlike the back key, this helper never dismisses just because the history is empty. It
     * dismisses only after exitRequested is set, and otherwise asks the WebView to go back.
     */
    private void closeDialog() {
        if (exitRequested) {
            dismissAllowingStateLoss();
        } else {
            WebViewUtils.goBack(webView);
        }
    }
}

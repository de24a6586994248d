/*
 * Renders generic points, whose icon is a bitmap made by GenericPOIIconUtils rather than a
 * resource. When the point has a remote description address, the description is a page loaded into
 * a WebView; otherwise it is the local description text. Tapping the icon or the title dismisses
 * the card. The btn_box_toogle button instead opens a GenericPOIDialogFragment and is hidden when
 * the point has no page info. Sharing follows the same social-type rule as the other renderers.
 */
package it.lorravio.ui.poi.card.renderer;

import org.apache.commons.lang3.StringUtils;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import it.lorravio.LorraVioApplication;
import it.lorravio.fragment.dialog.GenericPOIDialogFragment;
import it.lorravio.preferences.ConfigPreferences;
import it.lorravio.truck.R;
import it.lorravio.ui.poi.card.PoiCardController.CardParams;
import it.lorravio.ui.poi.card.PoiCardRenderer;
import it.lorravio.ui.support.WebViewConfigurator;
import it.lorravio.web.WebPageClient;
import it.obtazo.utils.GenericPOIIconUtils;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.net.model.GenericPOI;

public class GenericPoiCardRenderer implements PoiCardRenderer {

    @Override
    public void render(final CardParams params) {
        View container = buildView(params);
        params.getContainer().setVisibility(View.VISIBLE);
        params.getContainer().addView(container);
    }

    private View buildView(final CardParams params) {

        ViewGroup container = (ViewGroup)LayoutInflater.from(params.getContext())
                .inflate(R.layout.view_map_poi_card_generic_poi, params.getContainer(), false);

        ImageView icon = (ImageView) container.findViewById(R.id.icon_poi);
        TextView titleText = (TextView) container.findViewById(R.id.tv_poi_title);
        TextView subTitleText = (TextView) container.findViewById(R.id.tv_poi_sub_title);
        View messageContainer = container.findViewById(R.id.poi_message_container);
        TextView messageText = (TextView) container.findViewById(R.id.poi_card_message);
        View hideButton = container.findViewById(R.id.btn_box_toogle);
        View shareButton = container.findViewById(R.id.btn_share);

        // The point is cast to GenericPOI here and in the steps below, so any other class throws
        // ClassCastException.
        icon.setImageBitmap(GenericPOIIconUtils.getInstance()
                .getGenericPOIIconBitmap(params.getContext(), (GenericPOI) params.getPoi()));
        titleText.setText(StringUtils.defaultString(params
                .getPoi().getTitle()));

        // One listener is shared by the icon and the title; on this card they, not the button,
        // dismiss the point.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                params.getListener().onPoiDismissed(params.getPoi());
            }
        };
        icon.setOnClickListener(onClickListener);
        titleText.setOnClickListener(onClickListener);

        // With a remote description, the local description moves into the subtitle line and the
        // web view replaces the text area. Without one, the subtitle view is left as inflated and
        // only the message text is filled or hidden.
        if (!TextUtils.isEmpty(((GenericPOI) params.getPoi()).getDescriptionRemote())) {

            subTitleText.setText(StringUtils.defaultString(params
                    .getPoi().getDescription()));

            loadRemoteDescription(params, container);

        } else {
            if (TextUtils.isEmpty(params.getPoi().getDescription())) {
                messageContainer.setVisibility(View.GONE);
            } else {
                messageText.setText(StringUtils.defaultString(params
                        .getPoi().getDescription()));
            }

        }

        // The button is hidden when there is no page info, because its only action is to open the
        // detail dialog.
        if (TextUtils.isEmpty(
                GenericPOI.class.cast(params.getPoi()).getPageInfo())) {
            hideButton.setVisibility(View.GONE);
        } else {
            hideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LorraVioApplication.getInstance().getTracker().trackDetailTap(params.getScreenName(),
                            params.getPoi().getType());
                    // The context is cast to FragmentActivity to reach the support fragment
                    // manager, so the controller must be built with such an activity; the detail
                    // tap is tracked before the dialog opens.
                    GenericPOIDialogFragment.newInstance(
                            (GenericPOI) params.getPoi())
                            .show(FragmentActivity.class
                                            .cast(params.getContext()).getSupportFragmentManager(),
                                    GenericPOIDialogFragment.TAG);
                }
            });
        }

        // shareButton
        if (ConfigPreferences.isSocialPoi(params.getPoi().getType())) {
            // Sharing is wired only for social types; for others the button is removed from the
            // layout.
            shareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    params.getListener().onPoiDetails(params.getPoi());
                }
            });
        } else {
            shareButton.setVisibility(View.GONE);
        }

        return container;
    }

    /**
     * Swaps the scrolling text area for the web view container, sizes the web view, configures it
     * and then starts loading the remote page. The progress view is passed to WebPageClient.
     */
    private void loadRemoteDescription(final CardParams params, final View container) {

        final View messageRemoteContainer = container.findViewById(R.id.poi_message_remote);
        final WebView messageRemote = (WebView)
                container.findViewById(R.id.poi_message_remote_content);
        final View messageScroll = container.findViewById(R.id.poi_message_scroll);
        final View loading = container.findViewById(R.id.poi_message_remote_progress);

        GenericPOI genericPOI = (GenericPOI) params.getPoi();

        messageScroll.setVisibility(View.GONE);
        messageRemoteContainer.setVisibility(View.VISIBLE);

        // The height is taken in dp from the point, with a minimum of 20, and then converted to
        // pixels. For example, a height of 0 gives 20 dp and a height of 150 gives 150 dp.
        messageRemote.getLayoutParams().height = (int) Logger.dpToPx(params.getContext(),
                Math.max(genericPOI.getDescriptionRemoteHeight(), 20));

        WebViewConfigurator.configure(messageRemote);
        messageRemote.setWebViewClient(new WebPageClient(params.getMapFragment(), loading,
                null, true));

        // Loading starts only after the client is set, so WebPageClient receives the page's events
        // from the first request.
        messageRemote.loadUrl(genericPOI.getDescriptionRemote());
    }

}

/*
 * Renders the plain card used for work, event, custom position and any unrecognised point. It
 * inflates the default layout and fills in the icon, the title and, when present, the subtitle and
 * description. The close button is wired to the dismiss callback, and sharing is shown only for
 * social types. render builds the view detached before making the container visible and adding the
 * view.
 */
package it.lorravio.ui.poi.card.renderer;

import org.apache.commons.lang3.StringUtils;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.lorravio.preferences.ConfigPreferences;
import it.lorravio.truck.R;
import it.lorravio.ui.poi.card.PoiCardController.CardParams;
import it.lorravio.ui.poi.card.PoiCardRenderer;
import it.obtazo.utils.POIIconUtils;

public class DefaultPoiCardRenderer implements PoiCardRenderer {

    @Override
    public void render(final CardParams params) {
        View container = buildView(params);
        params.getContainer().setVisibility(View.VISIBLE);
        params.getContainer().addView(container);
    }

    private View buildView(final CardParams params) {

        // attachToRoot is false so the container's layout params apply while render stays the
        // single place that adds the view.
        ViewGroup container = (ViewGroup) LayoutInflater.from(params.getContext())
                .inflate(R.layout.view_map_poi_card_default, params.getContainer(), false);

        ImageView icon = (ImageView) container.findViewById(R.id.icon_poi);
        TextView titleText = (TextView) container.findViewById(R.id.tv_poi_title);
        TextView subTitleText = (TextView) container.findViewById(R.id.tv_poi_sub_title);
        View messageContainer = container.findViewById(R.id.poi_message_container);
        TextView messageText = (TextView) container.findViewById(R.id.poi_card_message);
        View hideButton = container.findViewById(R.id.btn_box_toogle);
        View shareButton = container.findViewById(R.id.btn_share);

        // The icon comes from the circle variant that POIIconUtils resolves for this point.
        icon.setImageResource(POIIconUtils.getPOIIconResource(params.getPoi()).circleResId);
        titleText.setText(StringUtils.defaultString(params
                .getPoi().getTitle()));
        // A null or empty subtitle removes its view rather than showing an empty line.
        if (TextUtils.isEmpty(params
                .getPoi().getSubTitle())) {
            subTitleText.setVisibility(View.GONE);
        } else {
            subTitleText.setText(StringUtils.defaultString(params
                    .getPoi().getSubTitle()));
        }

        // Without a description the whole message container is hidden, not only its text.
        if (TextUtils.isEmpty(params.getPoi().getDescription())) {
            messageContainer.setVisibility(View.GONE);
        } else {
            messageText.setText(StringUtils.defaultString(params
                    .getPoi().getDescription()));
        }

        // The close button reports a dismissal, and the controller's listener then hides the card
        // and deselects the marker.
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                params.getListener().onPoiDismissed(params.getPoi());
            }
        });

        // shareButton
        if (ConfigPreferences.isSocialPoi(params.getPoi().getType())) {
            // The share button is kept only for types that ConfigPreferences marks as social; for
            // all others it is removed from the layout.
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

}

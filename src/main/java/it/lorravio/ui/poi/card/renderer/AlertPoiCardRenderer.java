/*
 * Renders the card for alert points. It inflates the alert layout and fills in the icon, speed,
 * title, optional subtitle and optional description. The close button is wired to the dismiss
 * callback, and the share button is kept only for social types. render builds the view detached,
 * then makes the container visible and adds the view to it.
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
import it.openreply.qmaplibrary.net.model.AlertBean;

public class AlertPoiCardRenderer implements PoiCardRenderer {

    @Override
    public void render(final CardParams params) {
        View container = buildView(params);
        params.getContainer().setVisibility(View.VISIBLE);
        params.getContainer().addView(container);
    }

    private View buildView(final CardParams params) {

        // Inflating with attachToRoot false applies the container's layout params but leaves the
        // adding to render.
        ViewGroup container = (ViewGroup)LayoutInflater.from(params.getContext())
                .inflate(R.layout.view_map_poi_card_alert, params.getContainer(), false);

        ImageView icon = (ImageView) container.findViewById(R.id.icon_poi);
        TextView speedText = (TextView) container.findViewById(R.id.alert_speed);
        TextView titleText = (TextView) container.findViewById(R.id.tv_poi_title);
        TextView subTitleText = (TextView) container.findViewById(R.id.tv_poi_sub_title);
        View messageContainer = container.findViewById(R.id.poi_message_container);
        TextView messageText = (TextView) container.findViewById(R.id.poi_card_message);
        View hideButton = container.findViewById(R.id.btn_box_toogle);
        View shareButton = container.findViewById(R.id.btn_share);

        icon.setImageResource(POIIconUtils.getPOIIconResource(params.getPoi()).circleResId);
        // The point is cast to AlertBean, so any other class throws here. Appending "" turns the
        // speed into a String, so the CharSequence overload of setText is the one used.
        speedText.setText(AlertBean.class.cast(params.getPoi()).getSpeed() + "");
        titleText.setText(StringUtils.defaultString(params
                .getPoi().getTitle()));
        // A null or empty subtitle hides its view instead of leaving a blank line.
        if (TextUtils.isEmpty(params
                .getPoi().getSubTitle())) {
            subTitleText.setVisibility(View.GONE);
        } else {
            subTitleText.setText(StringUtils.defaultString(params
                    .getPoi().getSubTitle()));
        }

        // Without a description the whole message box is hidden, not just the text.
        if (TextUtils.isEmpty(params.getPoi().getDescription())) {
            messageContainer.setVisibility(View.GONE);
        } else {
            messageText.setText(StringUtils.defaultString(params
                    .getPoi().getDescription()));
        }

        // The close button calls the controller's dismiss callback, which hides the card and
        // deselects the marker.
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                params.getListener().onPoiDismissed(params.getPoi());
            }
        });

        // shareButton
        if (ConfigPreferences.isSocialPoi(params.getPoi().getType())) {
            // Sharing is offered only for point types that ConfigPreferences marks as social; for
            // any other type the button is removed from the layout.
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

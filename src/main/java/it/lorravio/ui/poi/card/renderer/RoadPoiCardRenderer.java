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
import it.openreply.qmaplibrary.net.model.AutoveloxBean;
import it.openreply.qmaplibrary.net.model.TutorBean;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

/**
 * Card for road features: speed cameras, average-speed (tutor) sections, intersections, toll
 * booths and entries/exits. Speed cameras and tutor sections show their speed limit on the icon.
 */
public class RoadPoiCardRenderer implements PoiCardRenderer {

    @Override
    public void render(final CardParams params) {
        View container = buildView(params);
        params.getContainer().setVisibility(View.VISIBLE);
        params.getContainer().addView(container);
    }

    private View buildView(final CardParams params) {

        ViewGroup container = (ViewGroup) LayoutInflater.from(params.getContext())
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
        int speedLimit = getSpeedLimit(params.getPoi());
        if (speedLimit > 0) {
            speedText.setText(speedLimit + "");
        } else {
            speedText.setVisibility(View.GONE);
        }
        titleText.setText(StringUtils.defaultString(params.getPoi().getTitle()));
        if (TextUtils.isEmpty(params.getPoi().getSubTitle())) {
            subTitleText.setVisibility(View.GONE);
        } else {
            subTitleText.setText(params.getPoi().getSubTitle());
        }

        if (TextUtils.isEmpty(params.getPoi().getDescription())) {
            messageContainer.setVisibility(View.GONE);
        } else {
            messageText.setText(params.getPoi().getDescription());
        }

        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                params.getListener().onPoiDismissed(params.getPoi());
            }
        });

        if (ConfigPreferences.isSocialPoi(params.getPoi().getType())) {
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
     * The limit of a speed camera or a tutor section; 0 for the other road features.
     */
    private static int getSpeedLimit(POI poi) {
        if (poi instanceof AutoveloxBean) {
            return ((AutoveloxBean) poi).getSpeedLimit();
        } else if (poi instanceof TutorBean) {
            return ((TutorBean) poi).getSpeedLimit();
        }
        return 0;
    }

}

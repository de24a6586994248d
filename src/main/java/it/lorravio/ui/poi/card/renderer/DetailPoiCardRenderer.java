package it.lorravio.ui.poi.card.renderer;

import org.apache.commons.lang3.StringUtils;

import android.support.v4.app.FragmentActivity;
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

/**
 * Card with the default card's content and a details button that opens the POI's own dialog
 * (webcams, webcam areas and service areas). The context must be a FragmentActivity.
 */
public abstract class DetailPoiCardRenderer implements PoiCardRenderer {

    @Override
    public void render(final CardParams params) {
        View container = buildView(params);
        params.getContainer().setVisibility(View.VISIBLE);
        params.getContainer().addView(container);
    }

    /**
     * Opens the details of the card's POI.
     */
    protected abstract void openDetail(FragmentActivity activity, CardParams params);

    private View buildView(final CardParams params) {

        ViewGroup container = (ViewGroup) LayoutInflater.from(params.getContext())
                .inflate(R.layout.view_map_poi_card_detail, params.getContainer(), false);

        ImageView icon = (ImageView) container.findViewById(R.id.icon_poi);
        TextView titleText = (TextView) container.findViewById(R.id.tv_poi_title);
        TextView subTitleText = (TextView) container.findViewById(R.id.tv_poi_sub_title);
        View messageContainer = container.findViewById(R.id.poi_message_container);
        TextView messageText = (TextView) container.findViewById(R.id.poi_card_message);
        View hideButton = container.findViewById(R.id.btn_box_toogle);
        View shareButton = container.findViewById(R.id.btn_share);
        View detailButton = container.findViewById(R.id.btn_poi_detail);

        icon.setImageResource(POIIconUtils.getPOIIconResource(params.getPoi()).circleResId);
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

        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail((FragmentActivity) params.getContext(), params);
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

}

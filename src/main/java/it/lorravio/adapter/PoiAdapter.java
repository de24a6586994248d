/*
 * Renders points of interest as the rows of a list drawn like a route. The first row gets extra
 * top padding and no connector; the last row shows the user's own position marker and, when
 * directions are off, the radar. Rows of type "local" hide their content area. Other rows show a
 * title, a description or subtitle, an icon and the distance from the service's last known
 * position, and "alert" rows add a speed value. Rows are recycled through a ViewHolder kept in the
 * view's tag, so every branch sets both the shown and the hidden state of each view it touches.
 * setNightMode refreshes the list itself, while showDirection only takes effect when rows are
 * bound again.
 */
package it.lorravio.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.apache.commons.lang3.StringUtils;

import it.lorravio.LorraVioApplication;
import it.lorravio.fragment.travel.TravelMultipleNoticeFragment;
import it.lorravio.routing.RouteDefaults;
import it.lorravio.service.LorraVioService;
import it.lorravio.truck.R;
import it.obtazo.internal.model.IconResource;
import it.obtazo.utils.POIIconUtils;
import it.open.androidlab.util.Logger;
import it.open.androidlab.util.ImageEffects;
import it.openreply.qmaplibrary.net.model.AlertBean;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

import java.util.List;

public class PoiAdapter extends ArrayAdapter<POI> {
    /**
     * This is computed once, when the class is first loaded, and truncated by the int cast. The
     * application context must therefore exist before the adapter class is first used.
     */
    private static final int topPadding = (int) Logger.dpToPx(LorraVioApplication.context(), 10);

    private boolean showDirection;
    private TravelMultipleNoticeFragment.PoiClickListener itemClickListener;
    private boolean nightMode;

    public PoiAdapter(Context context, int textViewResourceId, List<POI> objects) {
        // The resource id only reaches ArrayAdapter; getView always inflates item_event_lv.
        super(context, textViewResourceId, objects);
    }

    public void setShowDirection(boolean showDirection) {
        // No refresh happens here; rows already on screen keep their look until they are bound
        // again.
        this.showDirection = showDirection;
    }

    public void setItemClickListener(TravelMultipleNoticeFragment.PoiClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_event_lv, null);

            // Create a view holder and set all different fields
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.normalItem = convertView.findViewById(R.id.normal_item);
            viewHolder.radar = (ImageView) convertView.findViewById(R.id.radar);
            viewHolder.fakeMyPosition = convertView.findViewById(R.id.fake_item_my_position);
            viewHolder.linearDirection = convertView.findViewById(R.id.linear_direction);
            viewHolder.fakeDirection = convertView.findViewById(R.id.fake_item_linear_direction);
            viewHolder.fakeDirectionBlu = convertView.findViewById(R.id.fake_item_linear_direction_blu);
            viewHolder.travelDistanceContainer = convertView.findViewById(R.id.item_travel_distance_container);
            viewHolder.travelTitle = (TextView) convertView.findViewById(R.id.item_travel_title);
            viewHolder.travelText = (TextView) convertView.findViewById(R.id.item_travel_text);
            viewHolder.travelDistance = (TextView) convertView.findViewById(R.id.item_travel_distance);
            viewHolder.travelImage = (ImageView) convertView.findViewById(R.id.item_travel_image);
            viewHolder.fakeStreetOverlay = convertView.findViewById(R.id.item_travel_fake_street_overlay);
            viewHolder.fakeStreetOverlay2 = convertView.findViewById(R.id.item_travel_fake_street_overlay_2);
            viewHolder.alertSpeedContainer = convertView.findViewById(R.id.alert_speed_container);
            viewHolder.alertSpeed = (TextView) convertView.findViewById(R.id.alert_speed);
            viewHolder.myPositionIcon = (ImageView) convertView.findViewById(R.id.my_position_icon);
            viewHolder.directionImage = (ImageView) convertView.findViewById(R.id.linear_direction_image);

            convertView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        //gestione Item ultimo della lista
        if (position == getCount()-1) {
            holder.fakeMyPosition.setVisibility(View.VISIBLE);
            // The radar and the direction connectors show in opposite cases: the radar without
            // directions, the connectors with them.
            if (!showDirection) {
                holder.radar.setVisibility(View.VISIBLE);
            } else {
                holder.radar.setVisibility(View.GONE);
            }
        } else {
            holder.fakeMyPosition.setVisibility(View.GONE);
            holder.radar.setVisibility(View.GONE);
        }

        //gestione item Primo della lista
        if (position == 0) {
            holder.linearDirection.setVisibility(View.GONE);
            // Other rows reset the padding to zero, because a recycled first row would otherwise
            // keep its top padding.
            convertView.setPadding(0,topPadding,0,0);
        } else {
            // INVISIBLE, unlike GONE, keeps the connector's space in the layout when directions
            // are off.
            holder.linearDirection.setVisibility(showDirection ? View.VISIBLE : View.INVISIBLE);
            convertView.setPadding(0, 0, 0, 0);
        }

        final POI poi = getItem(position);
        if ("local".equals(poi.getType())) {
            // INVISIBLE hides the content but keeps the row's height.
            holder.normalItem.setVisibility(View.INVISIBLE);

            // The listener is cleared because a recycled view may still hold one bound to an
            // earlier POI.
            holder.normalItem.setOnClickListener(null);
            holder.travelImage.setImageResource(it.obtazo.R.drawable.etn);

        } else {
            //POI
            holder.normalItem.setVisibility(View.VISIBLE);

            // A new listener is bound on every call so that it captures this row's poi. The
            // itemClickListener field is read at click time, so a listener set later is still
            // picked up.
            holder.normalItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onPoiClick(v, poi);
                    }
                }
            });

            if (StringUtils.isEmpty(poi.getTitle())) {
                holder.travelTitle.setVisibility(View.GONE);
                holder.travelDistanceContainer.setVisibility(View.VISIBLE);
            } else {
                holder.travelTitle.setVisibility(View.VISIBLE);
                holder.travelTitle.setText(poi.getTitle());
            }

            if (StringUtils.isEmpty(poi.getDescription())) {
                holder.travelText.setVisibility(View.GONE);
                holder.travelDistanceContainer.setVisibility(View.VISIBLE);
            } else {
                holder.travelText.setVisibility(View.VISIBLE);
                // When both exist the subtitle wins: with description "A" and subtitle "B", "B" is
                // shown. An empty description hides the text even when a subtitle exists.
                if (StringUtils.isEmpty(poi.getSubTitle())) {
                    holder.travelText.setText(poi.getDescription());
                } else {
                    holder.travelText.setText(poi.getSubTitle());
                }
            }

            LatLng lastPosition = LorraVioService.getLastPosition();
            // With no known position the distance area turns INVISIBLE, keeping its space, and its
            // text is cleared so a recycled row shows no stale value.
            if (lastPosition!=null) {
                // calculate poi distance
                float[] results = new float[3];
                // distanceBetween writes the distance in meters into results[0] and bearings into
                // the later slots; only results[0] is used.
                Location.distanceBetween(poi.getLat(), poi.getLon(), lastPosition.latitude, lastPosition.longitude, results);

                holder.travelDistance.setText(RouteDefaults.formatDistanceApproximation(results[0], ""));
                holder.travelDistanceContainer.setVisibility(View.VISIBLE);
            } else {
                holder.travelDistanceContainer.setVisibility(View.INVISIBLE);
                holder.travelDistance.setText("");
            }

            IconResource iconResource = POIIconUtils.getPOIIconResource(poi);
            // A POI with no icon mapping falls back to the same drawable used for local rows.
            holder.travelImage.setImageResource(iconResource != null ? iconResource.circleResId : it.obtazo.R.drawable.etn);
        }

        // radar & direzioni
        if (showDirection) {
            holder.fakeDirection.setVisibility(View.VISIBLE);
            holder.fakeDirectionBlu.setVisibility(View.VISIBLE);
        } else {
            holder.fakeDirection.setVisibility(View.INVISIBLE);
            holder.fakeDirectionBlu.setVisibility(View.INVISIBLE);
        }
        // alert speed
        if ("alert".equals(poi.getType())) {
            // Rows of type "alert" must be AlertBean instances, or the cast throws
            // ClassCastException. Joining with "" turns the speed into a String, so setText never
            // takes the overload that reads an int as a resource id.
            holder.alertSpeedContainer.setVisibility(View.VISIBLE);
            holder.alertSpeed.setText(""+AlertBean.class.cast(poi).getSpeed());
        } else {
            holder.alertSpeedContainer.setVisibility(View.GONE);
        }

        if (nightMode) {
            // Each bind applies either the gray effect or the restore, since a recycled row may
            // still carry the other state.
            ImageEffects.grayOut(holder.travelImage);
            ImageEffects.grayOut(holder.radar);
            ImageEffects.grayOut(holder.myPositionIcon);
            ImageEffects.grayOut(holder.directionImage);
        } else {
            ImageEffects.restore(holder.travelImage);
            ImageEffects.restore(holder.radar);
            ImageEffects.restore(holder.myPositionIcon);
            ImageEffects.restore(holder.directionImage);
        }

        return convertView;
    }

    public void setNightMode(boolean nightMode) {
        // Setting the same value again triggers no refresh.
        if(this.nightMode != nightMode) {
            this.nightMode = nightMode;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the views found once per inflated row, so later binds skip the findViewById lookups.
     */
    static class ViewHolder {
        public View normalItem;
        public ImageView radar;
        public View fakeMyPosition, linearDirection;
        public View fakeDirection, fakeDirectionBlu;
        public View travelDistanceContainer;
        public TextView travelTitle, travelText, travelDistance;
        public ImageView travelImage;
        public View fakeStreetOverlay, fakeStreetOverlay2;
        public View alertSpeedContainer;
        public TextView alertSpeed;
        public ImageView myPositionIcon;
        public ImageView directionImage;
    }

}

package it.openreply.qmaplibrary.utils;

import android.location.Location;

import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import java.util.List;

/**
 * Builds and compares map bounds. Distances are in metres.
 */
public class BoundsUtils {

    public static LatLngBounds createBounds(LatLng latLng1, LatLng latLng2) {
        return LatLngBounds.builder().include(latLng1).include(latLng2).build();
    }

    public static LatLngBounds createBounds(Marker[] markers) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (Marker marker : markers) {
            builder.include(marker.getPosition());
        }
        return builder.build();
    }

    public static LatLngBounds createBounds(List<LatLng> latLngList) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng latLng : latLngList) {
            builder.include(latLng);
        }
        return builder.build();
    }

    /**
     * The box reaching distance metres north, east, south and west of center.
     */
    public static LatLngBounds createBoundsWithCenterAndLatLngDistance(LatLng center, float distance) {
        LatLng north = SphericalUtil.computeOffset(center, distance, 0);
        LatLng east = SphericalUtil.computeOffset(center, distance, 90);
        LatLng south = SphericalUtil.computeOffset(center, distance, 180);
        LatLng west = SphericalUtil.computeOffset(center, distance, 270);
        return new LatLngBounds(new LatLng(south.latitude, west.longitude), new LatLng(north.latitude, east.longitude));
    }

    /**
     * The bounds of the given track, or null when it has no location.
     */
    public static LatLngBounds createLastLocationsBounds(List<Location> locations) {
        if (locations == null || locations.isEmpty()) {
            return null;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        synchronized (locations) {
            for (Location location : locations) {
                builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        }
        return builder.build();
    }

    /**
     * True when inner lies wholly inside outer.
     */
    public static boolean contains(LatLngBounds outer, LatLngBounds inner) {
        return outer.contains(inner.southwest) && outer.contains(inner.northeast);
    }

    /**
     * True when the two boxes share at least one point.
     */
    public static boolean intersects(LatLngBounds bounds1, LatLngBounds bounds2) {
        return bounds1.southwest.latitude <= bounds2.northeast.latitude
                && bounds2.southwest.latitude <= bounds1.northeast.latitude
                && bounds1.southwest.longitude <= bounds2.northeast.longitude
                && bounds2.southwest.longitude <= bounds1.northeast.longitude;
    }

    public static boolean isMarkerInBounds(Marker marker, LatLngBounds bounds) {
        return marker != null && bounds != null && bounds.contains(marker.getPosition());
    }

    /**
     * Length in metres of the diagonal from the south-west to the north-east corner.
     */
    public static float calculateDiagonal(LatLngBounds bounds) {
        float[] dist = new float[3];
        Location.distanceBetween(bounds.southwest.latitude, bounds.southwest.longitude,
                bounds.northeast.latitude, bounds.northeast.longitude, dist);
        return dist[0];
    }
}

// Stand-in for Google Play Services Maps (com.google.android.gms.maps.CameraUpdateFactory), not served by any registry.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Builds each camera move as a function of the current camera and the viewport size, which
 * GoogleMap evaluates when it applies the move.
 */
public final class CameraUpdateFactory {
    private static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height) {
                return cameraPosition;
            }
        });
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return fitBounds(bounds, 0, 0, padding);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return fitBounds(bounds, width, height, padding);
    }

    /** The highest zoom that shows the bounds in the view (or in width x height when given), less padding on each side. */
    private static CameraUpdate fitBounds(final LatLngBounds bounds, final int fixedWidth, final int fixedHeight, final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height) {
                // Before layout the real map throws for newLatLngBounds(bounds, padding), but
                // GoogleMap passes 1080 x 1920 when its view has no size, so this throws only when
                // the padding leaves no room.
                int w = (fixedWidth > 0 ? fixedWidth : width) - 2 * padding;
                int h = (fixedHeight > 0 ? fixedHeight : height) - 2 * padding;
                if (w <= 0 || h <= 0) {
                    throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0.");
                }
                double world = Projection.worldSize(0f);
                double west = bounds.southwest.longitude;
                double east = bounds.northeast.longitude;
                if (west > east) {
                    east += 360.0;
                }
                double dx = Projection.worldX(east, world) - Projection.worldX(west, world);
                double yNorth = Projection.worldY(bounds.northeast.latitude, world);
                double ySouth = Projection.worldY(bounds.southwest.latitude, world);
                double dy = ySouth - yNorth;
                double zoom = MAX_ZOOM;
                if (dx > 0) {
                    zoom = Math.min(zoom, Math.log(w / dx) / Math.log(2));
                }
                if (dy > 0) {
                    zoom = Math.min(zoom, Math.log(h / dy) / Math.log(2));
                }
                LatLng center = Projection.fromWorld(Projection.worldX((west + east) / 2.0, world), (yNorth + ySouth) / 2.0, world);
                // Keeps the current tilt and bearing, while the real newLatLngBounds gives a
                // bearing and tilt of 0.
                return new CameraPosition(center, (float) zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(current.target, current.zoom + amount, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1f);
    }

    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height) {
                double world = Projection.worldSize(current.zoom);
                double x = Projection.worldX(current.target.longitude, world) + xPixel;
                double y = Projection.worldY(current.target.latitude, world) + yPixel;
                LatLng target = Projection.fromWorld(x, Math.max(0, Math.min(world, y)), world);
                return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
            }
        });
    }
}

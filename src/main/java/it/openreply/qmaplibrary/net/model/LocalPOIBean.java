/*
 * A point of interest created locally rather than read from a feed. Both constructors tag it with
 * type "local", and the second one also takes its position from a map coordinate. It keeps its own
 * title and subtitle, and answers the inherited path, type-id and description queries with fixed
 * values.
 */
package it.openreply.qmaplibrary.net.model;

import com.google.android.gms.maps.model.LatLng;

import it.openreply.qmaplibrary.net.model.abstracts.POI;

import org.apache.commons.lang3.StringUtils;

public class LocalPOIBean extends POI {

    private static final long serialVersionUID = 2752984493766789984L;

    private String title;
    private String subTitle;

    public LocalPOIBean() {
        super();
        setType("local");
    }

    public LocalPOIBean(LatLng point) {
        // Chains to the no-argument constructor first, so the "local" type tag is set before the
        // latitude and longitude are copied from the point.
        this();
        setLat(point.latitude);
        setLon(point.longitude);
    }

    /**
     * The flag is discarded, so isOnPath keeps returning false whatever is passed here.
     */
    @Override
    @Deprecated
    public void setOnPath(boolean onPath) {
    }

    @Override
    public boolean isOnPath() {
        return false;
    }

    @Override
    public String getPOITypeId() {
        return null;
    }

    @Override
    public void setPOITypeId(String poiTypeId) {

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    @Override
    public String getTitle() {
        // defaultString turns a null title into "", so callers never receive null; the same holds
        // for the subtitle below.
        return StringUtils.defaultString(title);
    }

    @Override
    public String getSubTitle() {
        return StringUtils.defaultString(subTitle);
    }

    @Override
    public String getDescription() {
        return "";
    }
}

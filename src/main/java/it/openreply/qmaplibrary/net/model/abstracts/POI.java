/*
 * Base for every map point of interest: it stores id, type, coordinates, road position and
 * description, and subclasses supply the title and subtitle. Identity rests on a complex id built
 * from type and id, which equals and hashCode both use, so two POIs match when those agree
 * whatever their subclass. The complex id is computed on first request and then cached, so type
 * and id must be set before that first call for it to reflect them.
 */
package it.openreply.qmaplibrary.net.model.abstracts;

import android.text.Html;

import com.fasterxml.jackson.annotation.JsonProperty;

import it.openreply.qmaplibrary.net.model.Geometry;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public abstract class POI implements Serializable {

    private String _complexId;

    private String _superType;

    private String id;

    private String type;

    @JsonProperty("isOnPath")
    private boolean isOnPath;

    private double lat;

    private double lon;

    @JsonProperty("poi_type_id")
    private String poiTypeId;

    private String description;

    private String direction;

    @JsonProperty("road_lcd")
    private String roadLcd;

    @JsonProperty("tmc_pos")
    private float tmcPos;

    /**
     * Builds type, an underscore and id once and caches the result: type work and id 42 give
     * work_42. A missing value concatenates as the text null, so the result is never null, and
     * later setType or setId calls leave the cached value unchanged.
     */
    public String getComplexId() {
        if (_complexId == null) {
            _complexId = this.getType() + "_" + this.getId();
        }
        return _complexId;
    }

    public abstract String getTitle();

    public abstract String getSubTitle();

    /**
     * Returns the same value as getType.
     */
    public String getSuperType() {
        return this.getType();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setOnPath(boolean isOnPath) {
        this.isOnPath = isOnPath;
    }

    public boolean isOnPath() {
        return isOnPath;
    }

    public String getPOITypeId() {
        return poiTypeId;
    }

    public void setPOITypeId(String poiTypeId) {
        this.poiTypeId = poiTypeId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        // The returned text passes through StringUtils.defaultString and HTML parsing, so it can differ from what
        // setDescription stored.
        return Html.fromHtml(StringUtils.defaultString(description)).toString();
    }

    public String getRoadLcd() {
        return roadLcd;
    }

    public void setRoadLcd(String roadLcd) {
        this.roadLcd = roadLcd;
    }

    public float getTmcPos() {
        return tmcPos;
    }

    public void setTmcPos(float tmcPos) {
        this.tmcPos = tmcPos;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    /**
     * Coordinates are read in longitude, latitude order: index 0 sets lon and index 1 sets lat, so
     * [7.5, 45.0] gives lat 45.0 and lon 7.5. The list needs at least two entries.
     */
    public void setGeometry(Geometry geom) {
        this.setLat(geom.getCoordinates().get(1));
        this.setLon(geom.getCoordinates().get(0));
    }

    /**
     * Reads the _complexId field directly, so it prints null until getComplexId has run once.
     */
    @Override
    public String toString() {
        return "POI{" +
                "_complexId='" + _complexId + '\'' +
                ", _superType='" + _superType + '\'' +
                ", id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", isOnPath=" + isOnPath +
                ", lat=" + lat +
                ", lon=" + lon +
                ", poiTypeId='" + poiTypeId + '\'' +
                ", description='" + description + '\'' +
                ", direction='" + direction + '\'' +
                ", roadLcd='" + roadLcd + '\'' +
                ", tmcPos=" + tmcPos +
                '}';
    }

    /**
     * Hashes only the complex id, matching equals; because getComplexId caches, the hash stays
     * stable after first use even if type or id change.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getComplexId() == null) ? 0 : getComplexId().hashCode());
        return result;
    }

    /**
     * The instanceof check admits any POI subclass, so a WorkBean and another POI type with equal
     * complex ids compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof POI))
            return false;
        POI other = (POI) obj;
        if (getComplexId() == null) {
            if (other.getComplexId() != null)
                return false;
        } else if (!getComplexId().equals(other.getComplexId()))
            return false;
        return true;
    }
}

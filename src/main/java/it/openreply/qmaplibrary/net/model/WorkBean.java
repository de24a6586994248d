/*
 * Holds one roadwork or traffic event read from JSON by Jackson and shown on the map as a POI.
 * Most fields map to snake_case keys through @JsonProperty, while eventTypeGroup and eventTypeId
 * have no annotation and bind by their bean names. The POI type id is kept in eventTypeId, so the
 * POI accessors for it and the event type accessors read and write one value. The title is the
 * short description with HTML turned into plain text.
 */
package it.openreply.qmaplibrary.net.model;

import android.text.Html;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.openreply.qmaplibrary.net.model.abstracts.POI;

import org.apache.commons.lang3.StringUtils;

/**
 * Keys with no matching property are skipped instead of failing the whole parse, so responses may
 * carry extra fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkBean extends POI {

    @JsonProperty("roadname")
    private String roadName;

    @JsonProperty("roadnumber")
    private String roadNumber;

    @JsonProperty("pointname")
    private String pointName;

    @JsonProperty("short_description")
    private String shortDescription;

    @JsonProperty("road_direction_name")
    private String roadDirectionName;

    @JsonProperty("from_lcd")
    private String fromLcd;

    @JsonProperty("to_lcd")
    private String toLcd;

    @JsonProperty("endpointname")
    private String endpointname;

    /**
     * With no annotation, Jackson binds this through setEventTypeGroup, so the JSON key must be
     * eventTypeGroup.
     */
    private String eventTypeGroup;

    private String eventTypeId;

    @JsonProperty("cause_code")
    private String causeCode;

    /**
     * A null short description becomes an empty string before Html.fromHtml, so the title is never
     * null, and an entity such as &amp; in the text comes out as &.
     */
    @Override
    public String getTitle() {
        return Html.fromHtml(StringUtils.defaultString(this.getShortDescription())).toString();
    }

    @Override
    public String getSubTitle() {
        return "";
    }

    public String getEventTypeId() {
        return eventTypeId;
    }

    public void setEventTypeId(String eventTypeId) {
        this.eventTypeId = eventTypeId;
    }

    /**
     * Redirects the POI type id to eventTypeId, so these two overrides bypass the poiTypeId field
     * declared in POI.
     */
    @Override
    public String getPOITypeId() {
        return getEventTypeId();
    }

    @Override
    public void setPOITypeId(String id) {
        setEventTypeId(id);
    }

    public String getRoadName() {
        return roadName;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }

    public String getRoadNumber() {
        return roadNumber;
    }

    public void setRoadNumber(String roadNumber) {
        this.roadNumber = roadNumber;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getRoadDirectionName() {
        return roadDirectionName;
    }

    public void setRoadDirectionName(String roadDirectionName) {
        this.roadDirectionName = roadDirectionName;
    }

    public String getFromLcd() {
        return fromLcd;
    }

    public void setFromLcd(String fromLcd) {
        this.fromLcd = fromLcd;
    }

    public String getToLcd() {
        return toLcd;
    }

    public void setToLcd(String toLcd) {
        this.toLcd = toLcd;
    }

    public String getEndpointname() {
        return endpointname;
    }

    public void setEndpointname(String endpointname) {
        this.endpointname = endpointname;
    }

    public String getEventTypeGroup() {
        return eventTypeGroup;
    }

    public void setEventTypeGroup(String eventTypeGroup) {
        this.eventTypeGroup = eventTypeGroup;
    }

    public String getCauseCode() {
        return causeCode;
    }

    public void setCauseCode(String causeCode) {
        this.causeCode = causeCode;
    }

    /**
     * Lists this bean's own fields first, then appends POI.toString for the inherited ones.
     */
    @Override
    public String toString() {
        return "WorkBean{" +
                "eventTypeId='" + eventTypeId + '\'' +
                ", roadName='" + roadName + '\'' +
                ", roadNumber='" + roadNumber + '\'' +
                ", pointName='" + pointName + '\'' +
                ", shortDescription='" + shortDescription + '\'' +
                ", roadDirectionName='" + roadDirectionName + '\'' +
                ", fromLcd='" + fromLcd + '\'' +
                ", toLcd='" + toLcd + '\'' +
                ", endpointname='" + endpointname + '\'' +
                ", eventTypeGroup='" + eventTypeGroup + '\'' +
                ", causeCode='" + causeCode + '\'' +
                "} " + super.toString();
    }
}

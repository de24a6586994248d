/*
 * Traffic event POI bound by Jackson, with road name, road number, direction, point name, short
 * description and event type group. Text that may hold HTML is decoded with Html.fromHtml when
 * read, after null is turned into empty. The event type id is kept in the inherited POI type id.
 */
package it.openreply.qmaplibrary.net.model;

import android.text.Html;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.openreply.qmaplibrary.net.model.abstracts.POI;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventBean extends POI {

	private static final long	serialVersionUID	= -8572411877982326799L;

	@JsonProperty("roadname")
	private String				roadName;

	@JsonProperty("roadnumber")
	private String				roadNumber;

	@JsonProperty("road_direction_name")
	private String				roadDirectionName;

	@JsonProperty("pointname")
	private String				pointName;

	@JsonProperty("short_description")
	private String				shortDescription;

	private String				eventTypeGroup;

	public String getRoadName() {
		return Html.fromHtml(StringUtils.defaultString(roadName)).toString();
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

	public String getRoadDirectionName() {
		return Html.fromHtml(StringUtils.defaultString(roadDirectionName)).toString();
	}

	public void setRoadDirectionName(String roadDirectionName) {
		this.roadDirectionName = roadDirectionName;
	}

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	public String getEventTypeGroup() {
		return eventTypeGroup;
	}

	public void setEventTypeGroup(String eventTypeGroup) {
		this.eventTypeGroup = eventTypeGroup;
	}

	public String getShortDescription() {
		return Html.fromHtml(StringUtils.defaultString(shortDescription)).toString();
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	@Override
	public String getDescription() {
		return Html.fromHtml(StringUtils.defaultString(super.getDescription())).toString();
	}

	@Override
	public String getTitle() {
		// Title is the decoded short description and is empty when none was mapped.
		return Html.fromHtml(StringUtils.defaultString(getShortDescription())).toString();
	}

	@Override
	public String getSubTitle() {
		// Same layout as the alert subtitle: the road name gets a newline, the road number is put
		// in front only when a road name exists, then "Direzione" and the direction follow. E.g.
		// "SS1", "12" and "Sud" give "12 SS1\nDirezione Sud"; a road number with no name and no
		// direction gives an empty string.
		String subTitle = getRoadName();
		if (!StringUtils.isEmpty(subTitle))
			subTitle += "\n";
		if (!StringUtils.isEmpty(subTitle) && !StringUtils.isEmpty(getRoadNumber()))
			subTitle = getRoadNumber() + " " + subTitle;
		if (!StringUtils.isEmpty(getRoadDirectionName()))
			subTitle += "Direzione " + getRoadDirectionName();
		return subTitle;
	}

	public String getEventTypeId() {
		return super.getPOITypeId();
	}

	public void setEventTypeId(String eventTypeId) {
		// Stored unchanged, unlike alert level ids, which are cut at the first comma.
		super.setPOITypeId(eventTypeId);
	}
}

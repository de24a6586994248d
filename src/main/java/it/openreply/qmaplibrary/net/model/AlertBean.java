/*
 * Traffic alert point of interest that Jackson builds from lowercase and snake_case JSON keys,
 * ignoring unknown keys, and that fills the POI display contract of title, subtitle and
 * description. Text that may carry HTML entities is passed through Html.fromHtml when read, after
 * null is turned into empty. The alert level id is kept in the inherited POI type id.
 */
package it.openreply.qmaplibrary.net.model;

import android.text.Html;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.openreply.qmaplibrary.net.model.abstracts.POI;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlertBean extends POI {

	private static final long serialVersionUID = 1223580519097355282L;

	@JsonProperty("roadname")
	private String			roadName;

	@JsonProperty("roadnumber")
	private String			roadNumber;

	@JsonProperty("pointname")
	private String			pointName;

	@JsonProperty("road_direction_name")
	private String			roadDirectionName;

	@JsonProperty("speed")
	private int				speed;

	@JsonProperty("start_time")
	private String			startTime;

	@JsonProperty("update_time")
	private String			updateTime;

	@JsonProperty("alertLevelDesc")
	private String			alertLevelDescription;

	@Override
	public String getDescription() {
		// Null becomes empty before HTML decoding, so callers get a non-null plain-text string.
		return Html.fromHtml(StringUtils.defaultString(super.getDescription())).toString();
	}

	@Override
	public String getTitle() {
		// Title falls back to empty when no alert level description was mapped.
		return StringUtils.defaultString(getAlertLevelDescription());
	}

	@Override
	public String getSubTitle() {
		// Builds up to two lines: the road name plus a newline, the road number put in front only
		// when a road name exists, then the direction. E.g. roadName "A1", roadNumber "E35" and
		// direction "Nord" give "E35 A1\nDirezione Nord"; with an empty road name the number is
		// dropped and the result is "Direzione Nord".
		String subTitle = getRoadName();
		if (!StringUtils.isEmpty(subTitle))
			subTitle += "\n";
		if (!StringUtils.isEmpty(subTitle) && !StringUtils.isEmpty(getRoadNumber()))
			subTitle = getRoadNumber() + " " + subTitle;
		if (!StringUtils.isEmpty(getRoadDirectionName()))
			subTitle += "Direzione " + getRoadDirectionName();
		return subTitle;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setAlertLevelId(String alertLevelId) {
		// Keeps only the text before the first comma, so "3,4" is stored as "3"; null is first
		// turned into empty.
		super.setPOITypeId(StringUtils.defaultString(alertLevelId).split(",")[0]);
	}

	public String getAlertLevelId() {
		return super.getPOITypeId();
	}

	public String getStartTime() {
		return startTime;
	}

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

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	public String getRoadDirectionName() {
		return Html.fromHtml(StringUtils.defaultString(roadDirectionName)).toString();
	}

	public void setRoadDirectionName(String roadDirectionName) {
		this.roadDirectionName = roadDirectionName;
	}

	public String getAlertLevelDescription() {
		return alertLevelDescription;
	}

	public void setAlertLevelDescription(String alertLevelDescription) {
		this.alertLevelDescription = alertLevelDescription;
	}

	@Override
	public String toString() {
		return "AlertBean{roadName='" + roadName + "', roadNumber='" + roadNumber + "', pointName='" + pointName + "', roadDirectionName='" + roadDirectionName
				+ "', speed=" + speed + ", startTime='" + startTime + "', updateTime='" + updateTime + "', alertLevelDescription='" + alertLevelDescription + "'} "
				+ super.toString();
	}
}

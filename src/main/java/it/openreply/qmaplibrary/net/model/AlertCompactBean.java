/*
 * Reduced alert POI mapped by Jackson that adds only speed and start and update times to the
 * inherited fields; its title decodes the stored level id through POIDataUtils and its subtitle is
 * always empty.
 */
package it.openreply.qmaplibrary.net.model;

import android.text.Html;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.utils.POIDataUtils;

import org.apache.commons.lang3.StringUtils;

@Deprecated
@JsonIgnoreProperties(ignoreUnknown = true)
public class AlertCompactBean extends POI {

	private static final long serialVersionUID = 2579394026495781606L;

	private int				speed;

	@JsonProperty("start_time")
	private String			startTime;

	@JsonProperty("update_time")
	private String			updateTime;

	@Override
	public String getDescription() {
		return Html.fromHtml(StringUtils.defaultString(super.getDescription())).toString();
	}

	@Override
	public String getTitle() {
		// Title depends on the type id, which setAlertLevelId fills with the first comma-separated
		// value.
		return POIDataUtils.decodeLevel(getPOITypeId());
	}

	@Override
	public String getSubTitle() {
		return "";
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

	public String getAlertLevelId() {
		return super.getPOITypeId();
	}

	public void setAlertLevelId(String alertLevelId) {
		// Same trimming as the full alert bean: "2,5" is stored as "2", and null as empty.
		super.setPOITypeId(StringUtils.defaultString(alertLevelId).split(",")[0]);
	}

	public int getSpeed() {
		return speed;
	}

}

/*
 * Speed-camera POI whose title reuses the inherited description and whose subtitle shows the speed
 * limit in km/h.
 */
package it.openreply.qmaplibrary.net.model;

import android.text.Html;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import it.openreply.qmaplibrary.net.model.abstracts.POI;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AutoveloxBean extends POI {

	private static final long	serialVersionUID	= -7387676167980429586L;

	private int					speedLimit;

	public int getSpeedLimit() {
		return speedLimit;
	}

	public void setSpeedLimit(int speedLimit) {
		this.speedLimit = speedLimit;
	}

	@Override
	public String getTitle() {
		return getDescription();
	}

	@Override
	public String getSubTitle() {
		// Html.fromHtml turns the entity into an accented character, and the text ends with the
		// limit, e.g. "90 km/h".
		return Html.fromHtml("Velocit&agrave;  massima " + getSpeedLimit() + " km/h").toString();
	}

	@Deprecated
	@Override
	public void setPOITypeId(String poiTypeId) {

	}

	/**
	 * The type id is neither stored nor returned: the setter discards its argument and the getter
	 * yields null.
	 */
	@Deprecated
	@Override
	public String getPOITypeId() {
		return null;
	}
}

/*
 * Jackson-mapped event record holding a title, type, road, date and description. Each value is
 * read from the JSON key named in its annotation rather than from the m-prefixed field name, and
 * unknown keys are ignored.
 */
package it.lorravio.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventoMsgConforto implements Serializable {
	
	@JsonProperty("title")
	private String mTitle;
	@JsonProperty("type")
	private String mType;
	@JsonProperty("road")
	private String mRoad;
	/**
	 * Kept as a raw long with no unit conversion here. It stays 0 when the key is absent.
	 */
	@JsonProperty("date")
	private long mDate;
	@JsonProperty("description")
	private String mDescrition;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(final String title) {
		this.mTitle = title;
	}

	public String getType() {
		return mType;
	}

	public void setType(final String type) {
		this.mType = type;
	}

	public String getRoad() {
		return mRoad;
	}

	/**
	 * The name is not setRoad, so bean-style tools do not treat this as the road setter. Jackson
	 * still fills mRoad through the annotated field.
	 */
	public void semRoad(final String road) {
		this.mRoad = road;
	}

	public long getDate() {
		return mDate;
	}

	public void setDate(final long date) {
		this.mDate = date;
	}

	public String getDescription() {
		return mDescrition;
	}

	public void setDescription(final String description) {
		this.mDescrition = description;
	}

	@Override
	public String toString() {
		return "EventoMsgConforto{" + "mTitle='" + mTitle + '\''
				+ ", mType='" + mType + '\'' + ", mRoad='" + mRoad + '\''
				+ ", mDate=" + mDate + ", mDescrition='" + mDescrition + '\''
				+ '}';
	}
}

/*
 * POI built from JSON with a name, page info, icon URL, and a remote description with its height;
 * unknown keys are ignored. It reports the fixed super type "generic_poi" instead of the inherited
 * one, uses its name as the title and has no subtitle.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.openreply.qmaplibrary.net.model.abstracts.POI;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GenericPOI extends POI {

	private String				name;

	@JsonProperty("page_info")
	private String				pageInfo;

	@JsonProperty("ico_url")
	private String				iconUrl;

	@JsonProperty("description_remote")
	private String				descriptionRemote;

	@JsonProperty("description_remote_height")
	private int					descriptionRemoteHeight;

	@Override
	public String getSuperType() {
		// Returns a constant, whatever data was mapped.
		return "generic_poi";
	}

	@Override
	public String getTitle() {
		return getName();
	}

	@Override
	public String getSubTitle() {
		// Returns null rather than empty, so callers must handle a missing subtitle.
		return null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(String pageInfo) {
		this.pageInfo = pageInfo;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getDescriptionRemote() {
		return descriptionRemote;
	}

	public void setDescriptionRemote(String descriptionRemote) {
		this.descriptionRemote = descriptionRemote;
	}

	public int getDescriptionRemoteHeight() {
		return descriptionRemoteHeight;
	}

	public void setDescriptionRemoteHeight(int descriptionRemoteHeight) {
		this.descriptionRemoteHeight = descriptionRemoteHeight;
	}

	@Override
	public String toString() {
		// Appends the inherited POI toString after this class's own fields.
		return "GenericPOI{name='" + name + "', pageInfo='" + pageInfo + "', iconUrl='" + iconUrl + "', descriptionRemote='" + descriptionRemote
				+ "', descriptionRemoteHeight=" + descriptionRemoteHeight + "} " + super.toString();
	}

}

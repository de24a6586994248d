package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.openreply.qmaplibrary.net.model.abstracts.POI;

/**
 * A traffic webcam. Its detail (images or video) is read from urlDettaglio. When stored, it belongs
 * to a container through containerId. Rows read back from the database carry no type, so the type
 * starts as "telecamere".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Webcam extends POI {

	private static final long serialVersionUID = 5315064466016584470L;

	@JsonProperty("name")
	private String name;

	@JsonProperty("placeholder")
	private String placeholder;

	@JsonProperty("urlDettaglio")
	private String urlDettaglio;

	private long containerId;

	private long timestamp;

	public Webcam() {
		setType("telecamere");
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public String getUrlDettaglio() {
		return urlDettaglio;
	}

	public void setUrlDettaglio(String urlDettaglio) {
		this.urlDettaglio = urlDettaglio;
	}

	public long getContainerId() {
		return containerId;
	}

	public void setContainerId(long containerId) {
		this.containerId = containerId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String getTitle() {
		return getName();
	}

	@Override
	public String getSubTitle() {
		return getDescription();
	}

	@Override
	public String toString() {
		return "Webcam{name='" + name + "', urlDettaglio='" + urlDettaglio + "', containerId=" + containerId + "} " + super.toString();
	}
}

/*
 * Jackson builds a container from its name and the nested telecamere array, each entry becoming a
 * Webcam. containerId and timestamp carry no JSON annotation and are set through their setters. As
 * a POI, the container gives its name as the title and the POI description as the subtitle.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.openreply.qmaplibrary.net.model.abstracts.POI;

import java.util.ArrayList;
import java.util.List;

/**
 * A map point grouping several webcams (a service area, a junction). containerId is the row id
 * once stored. The type starts as "telecamere_ads", since stored rows carry none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WebcamADSContainer extends POI {

	private static final long serialVersionUID = -8410227339035868245L;

	@JsonProperty("name")
	private String name;

	/**
	 * Starts empty, so a container without a telecamere key iterates as no webcams rather than
	 * null.
	 */
	@JsonProperty("telecamere")
	private List<Webcam> telecamere = new ArrayList<>();

	private long containerId;

	private long timestamp;

	public WebcamADSContainer() {
		setType("telecamere_ads");
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Webcam> getTelecamere() {
		return telecamere;
	}

	public void setTelecamere(List<Webcam> telecamere) {
		this.telecamere = telecamere;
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
		// The container fields come first, then each Webcam through its own toString, then the POI
		// part from super.toString.
		return "WebcamADSContainer{name='" + name + "', containerId=" + containerId + ", telecamere=" + telecamere + "} " + super.toString();
	}
}

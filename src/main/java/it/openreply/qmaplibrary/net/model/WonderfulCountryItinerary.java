/*
 * Jackson fills id, color and stepList from the keys of the same names and ignores the rest.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * An itinerary of the wonderful-country layer: its colour (#RRGGBB) and the ids of its steps, in order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WonderfulCountryItinerary implements Serializable {

	private static final long serialVersionUID = 5230913171L;

	@JsonProperty("id")
	private String id;

	/**
	 * Kept as text such as #FF8800, so the reader has to turn it into a colour value, and a
	 * malformed string only fails at that point.
	 */
	@JsonProperty("color")
	private String color;

	/**
	 * Step ids in route order. The list is null when the key is missing.
	 */
	@JsonProperty("stepList")
	private List<String> stepList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public List<String> getStepList() {
		return stepList;
	}

	public void setStepList(List<String> stepList) {
		this.stepList = stepList;
	}

	@Override
	public String toString() {
		return "WonderfulCountryItinerary{" + "id=" + id + ", color=" + color + ", stepList=" + stepList + "}";
	}
}

/*
 * Wraps a response holding two lists: itineraries from "listaItinerari" and steps from
 * "listaTappe". The steps are built by WonderfulPlaceStepDeserializer instead of Jackson's default
 * list binding. Neither list has a default, so a key absent from the JSON leaves its getter
 * returning null.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import it.openreply.qmaplibrary.parser.deserializer.WonderfulPlaceStepDeserializer;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WonderfulCountryInfo implements Serializable {

	@JsonProperty("listaItinerari")
	private List<WonderfulCountryItinerary> itineraryList;

	/**
	 * The whole list is handed to the custom deserializer, so how each element is read is decided
	 * there and not by WonderfulCountryStep's annotations alone.
	 */
	@JsonProperty("listaTappe")
	@JsonDeserialize(using = WonderfulPlaceStepDeserializer.class)
	private List<WonderfulCountryStep> stepList;

	public List<WonderfulCountryItinerary> getItineraryList() {
		return itineraryList;
	}

	public void setItineraryList(List<WonderfulCountryItinerary> itineraryList) {
		this.itineraryList = itineraryList;
	}

	public List<WonderfulCountryStep> getStepList() {
		return stepList;
	}

	public void setStepList(List<WonderfulCountryStep> stepList) {
		this.stepList = stepList;
	}

	@Override
	public String toString() {
		// The log label reads "WonderfulPlaceInfo" rather than the class name, which matters when
		// searching output.
		return "WonderfulPlaceInfo{" + "itineraryList=" + itineraryList + ", stepList=" + stepList + '}';
	}

}

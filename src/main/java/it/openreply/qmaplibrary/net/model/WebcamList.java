package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import it.openreply.qmaplibrary.net.model.abstracts.POI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * POJO parent for the List<Webcam> objects returned by the REST API
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WebcamList implements Serializable {

	private static final long serialVersionUID = -3968736928106978873L;
	private String response;
	/**
	 * There is no annotation, so the JSON key is "telecamere", taken from the getter and setter
	 * names.
	 */
	private List<Webcam> telecamere;

	/**
	 * @return la risposta della chiamata
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * @return la lista delle webcams trovate
	 */
	public List<Webcam> getTelecamere() {
		// Never null: an absent list gives a new empty list. Otherwise the stored list is
		// returned, not a copy.
		return (telecamere == null) ? new ArrayList<Webcam>(0) : telecamere;
	}

	/**
	 * Returns a new list holding the same Webcam objects, widened to POI. Changing the list leaves
	 * the bean unchanged.
	 */
	public List<POI> getTelecamerePOI() {
		List<POI> telecamerePOIList = new ArrayList<POI>();
		telecamerePOIList.addAll(getTelecamere());
		return telecamerePOIList;
	}

	/**
	 * @param response the "Response" object in the JSON response return by the server.
	 */
	public void setResponse(String response) {
		this.response = response;
	}

	/**
	 * @param telecamere the list of Webcams currently returned by the Webcams REST API in the field Telecameres
	 */
	public void setTelecamere(List<Webcam> telecamere) {
		this.telecamere = telecamere;
	}


}

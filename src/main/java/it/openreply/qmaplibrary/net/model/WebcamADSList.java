package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.openreply.qmaplibrary.net.model.abstracts.POI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * POJO parent for the WebcamADS objects response
 */
@JsonIgnoreProperties(ignoreUnknown = true)

public class WebcamADSList implements Serializable {
	private String response;

	@JsonProperty("lista_ads_tlc")
	private List<WebcamADSContainer> telecamere;

	/**
	 * @return la risposta della chiamata
	 */
	public String getResponse() {
		return response;
	}


	/**
	 * Never null: an absent list gives a new empty list. Otherwise the stored list itself is
	 * returned, so changes to it change this bean.
	 */
	public List<WebcamADSContainer> getTelecamereContainerList() {
		return (telecamere == null) ? new ArrayList<>(0) : telecamere;
	}

	/**
	 * Returns a new list each time, so adding to or removing from it does not touch the stored
	 * containers.
	 */
	public List<POI> getTelecamereContainerPOIList() {
		ArrayList<POI> telecamerePOIList = new ArrayList<>();
		telecamerePOIList.addAll(getTelecamereContainerList());
		return telecamerePOIList;
	}

	/**
	 * @param response the "Response" object in the JSON response return by the server.
	 */
	public void setResponse(String response) {
		this.response = response;
	}

	/**
	 * @param telecamere the list of Webcam containers
	 */
	public void setTelecamereContainerList(List<WebcamADSContainer> telecamere) {
		this.telecamere = telecamere;
	}

	@Override
	public String toString() {
		return "WebcamADSList{" + "response='" + response + '\'' + ", telecamere=" + telecamere + '}';
	}
}

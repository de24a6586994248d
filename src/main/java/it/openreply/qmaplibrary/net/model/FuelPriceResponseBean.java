/*
 * Jackson maps the reply's response text and its ads list, and ignores any other keys.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the fuel price request: one entry per service area asked.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FuelPriceResponseBean implements Serializable {

	private static final long serialVersionUID = 840859020L;

	@JsonProperty("response")
	private String response;

	@JsonProperty("ads")
	private List<ServiceAreaFuel> ads;

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	/**
	 * This is null when the reply has no ads key; unlike the lists in GeocodingBean, this field
	 * has no empty default.
	 */
	public List<ServiceAreaFuel> getAds() {
		return ads;
	}

	public void setAds(List<ServiceAreaFuel> ads) {
		this.ads = ads;
	}

	@Override
	public String toString() {
		return "FuelPriceResponseBean{" + "response=" + response + ", ads=" + ads + "}";
	}
}

/*
 * Jackson reads the reply's response text and nests the ads object into a ServiceAreaDetailBean,
 * skipping any other key.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Reply of a service area's info URL.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceAreaDetailResponseBean implements Serializable {

	private static final long serialVersionUID = 1874057480L;

	@JsonProperty("response")
	private String response;

	/**
	 * Null when the reply has no ads key, so check it before reading the detail.
	 */
	@JsonProperty("ads")
	private ServiceAreaDetailBean ads;

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public ServiceAreaDetailBean getAds() {
		return ads;
	}

	public void setAds(ServiceAreaDetailBean ads) {
		this.ads = ads;
	}

	@Override
	public String toString() {
		// Concatenation prints ads through its own toString, or null when absent.
		return "ServiceAreaDetailResponseBean{" + "response=" + response + ", ads=" + ads + "}";
	}
}

/*
 * Top-level wrapper of the schedule response, holding a status string and the Palinsesto body.
 * isOk tells whether the status is "ok", and unknown keys are ignored.
 */
package it.lorravio.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PalinsestoRoot implements Serializable {

	private static final long serialVersionUID = -3968736928106978873L;
	
	private String response;
	private Palinsesto palinsesto;
	
	public String getResponse() {
		return response;
	}
	
	public void setResponse(String response) {
		this.response = response;
	}
	
	public Palinsesto getPalinsesto() {
		return palinsesto;
	}
	
	public void setPalinsesto(Palinsesto palinsesto) {
		this.palinsesto = palinsesto;
	}
	
	public boolean isOk() {
		// Exact, case-sensitive match: a null status, or any other value such as "OK", yields
		// false.
		return response != null && response.equals("ok");
	}

	@Override
	public String toString() {
		return "PalinsestoRoot{" +
				"response='" + response + '\'' +
				", palinsesto=" + palinsesto +
				'}';
	}
}

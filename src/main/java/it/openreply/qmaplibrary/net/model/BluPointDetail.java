package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Reply of a blue point's info URL: the blue point with its detail lists filled.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BluPointDetail implements Serializable {

	private static final long serialVersionUID = 1185413685L;

	@JsonProperty("puntoBlu")
	private PuntoBlu puntoBlu;

	public PuntoBlu getPuntoBlu() {
		return puntoBlu;
	}

	public void setPuntoBlu(PuntoBlu puntoBlu) {
		this.puntoBlu = puntoBlu;
	}

	@Override
	public String toString() {
		return "BluPointDetail{" + "puntoBlu=" + puntoBlu + "}";
	}
}

/*
 * Carries the detail payload for one service area: its id, a list of service strings, a list of
 * brand entries and a segnalazione list. All three lists start as empty ArrayLists, so a bean
 * built from JSON that lacks those keys returns empty lists rather than null. The setters replace
 * the list reference outright, so an explicit null in the JSON, or a null passed in code, removes
 * that default.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceAreaDetailBean implements Serializable {

	private static final long serialVersionUID = 1598474656788709039L;

	@JsonProperty("id")
	private String id;

	@JsonProperty("servizi")
	private List<String> servizi = new ArrayList<>();

	/**
	 * The JSON key contains a hyphen, which cannot be a Java identifier, so the explicit name is
	 * the only way it binds.
	 */
	@JsonProperty("servizi-brand")
	private List<ServiziBrandBean> serviziBrand = new ArrayList<>();

	@JsonProperty("segnalazione")
	private List<SegnalazioneBean> segnalazione = new ArrayList<>();

	/**
	 * @return The id
	 */
	@JsonProperty("id")
	public String getId() {
		return id;
	}

	/**
	 * @param id The id
	 */
	@JsonProperty("id")
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return The servizi
	 */
	@JsonProperty("servizi")
	public List<String> getServizi() {
		return servizi;
	}

	/**
	 * @param servizi The servizi
	 */
	@JsonProperty("servizi")
	public void setServizi(List<String> servizi) {
		// Stores the caller's list itself rather than a copy, so later changes to that list show
		// through this bean.
		this.servizi = servizi;
	}

	/**
	 * @return The serviziBrand
	 */
	@JsonProperty("servizi-brand")
	public List<ServiziBrandBean> getServiziBrand() {
		return serviziBrand;
	}

	/**
	 * @param serviziBrand The servizi-brand
	 */
	@JsonProperty("servizi-brand")
	public void setServiziBrand(List<ServiziBrandBean> serviziBrand) {
		this.serviziBrand = serviziBrand;
	}

	/**
	 * @return The segnalazione
	 */
	@JsonProperty("segnalazione")
	public List<SegnalazioneBean> getSegnalazione() {
		return segnalazione;
	}

	/**
	 * @param segnalazione The segnalazione
	 */
	@JsonProperty("segnalazione")
	public void setSegnalazione(List<SegnalazioneBean> segnalazione) {
		this.segnalazione = segnalazione;
	}

}

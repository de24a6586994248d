/*
 * Jackson-mapped description of one highway segment: the highway code and name, the direction, and
 * the start and end points with their KM values. All values are strings keyed by upper-case JSON
 * names. Unlike the other model classes it has no @JsonIgnoreProperties, so under Jackson's
 * default settings an unknown key makes deserialization fail.
 */
package it.lorravio.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Tutor {

	@JsonProperty("CODICE_AUTOSTRADA")
	private String mCodiceAutostrada;
	@JsonProperty("NOME_AUTOSTRADA")
	private String mNomeAutostrada;
	@JsonProperty("DIREZIONE")
	private String mDirezione;
	@JsonProperty("INIZIO")
	private String mInizio;
	/**
	 * KM_INIZIO and KM_FINE values are kept as raw strings. No numeric parsing happens here, and
	 * any text is accepted.
	 */
	@JsonProperty("KM_INIZIO")
	private String mKmInizio;
	@JsonProperty("FINE")
	private String mFine;
	@JsonProperty("KM_FINE")
	private String mKmFine;

	/**
	 * The field and its getter and setter carry the same key, so Jackson resolves them to one
	 * property. Renaming the key means changing all three annotations together.
	 */
	@JsonProperty("CODICE_AUTOSTRADA")
	public String getCodiceAutostrada() {
		return mCodiceAutostrada;
	}

	@JsonProperty("CODICE_AUTOSTRADA")
	public void setCodiceAutostrada(final String codiceAutostrada) {
		this.mCodiceAutostrada = codiceAutostrada;
	}

	@JsonProperty("NOME_AUTOSTRADA")
	public String getNomeAutostrada() {
		return mNomeAutostrada;
	}

	@JsonProperty("NOME_AUTOSTRADA")
	public void setNomeAutostrada(final String nomeAutostrada) {
		this.mNomeAutostrada = nomeAutostrada;
	}

	@JsonProperty("DIREZIONE")
	public String getDirezione() {
		return mDirezione;
	}

	@JsonProperty("DIREZIONE")
	public void setDirezione(final String direzione) {
		this.mDirezione = direzione;
	}

	@JsonProperty("INIZIO")
	public String getInizio() {
		return mInizio;
	}

	@JsonProperty("INIZIO")
	public void setInizio(final String inizio) {
		this.mInizio = inizio;
	}

	@JsonProperty("KM_INIZIO")
	public String getKmInizio() {
		return mKmInizio;
	}

	@JsonProperty("KM_INIZIO")
	public void setKmInizio(final String kmInizio) {
		this.mKmInizio = kmInizio;
	}

	@JsonProperty("FINE")
	public String getFine() {
		return mFine;
	}

	@JsonProperty("FINE")
	public void setFine(final String fine) {
		this.mFine = fine;
	}

	@JsonProperty("KM_FINE")
	public String getKmFine() {
		return mKmFine;
	}

	@JsonProperty("KM_FINE")
	public void setKmFine(final String kmFine) {
		this.mKmFine = kmFine;
	}
}

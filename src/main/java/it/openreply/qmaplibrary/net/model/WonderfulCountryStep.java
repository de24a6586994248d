/*
 * One step of an itinerary, exposed as a POI. Its type is the fixed string "wonderful_country",
 * whatever the POI data holds. The title comes from titolo, and the description binds from the
 * "descrizione" key. The subtitle is always null. The itinerari key binds to a list of strings.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.openreply.qmaplibrary.net.model.abstracts.POI;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WonderfulCountryStep extends POI {

	private static final long serialVersionUID = -2046575181004710903L;

	/**
	 * Has no getter of its own; callers read it through getTitle.
	 */
	private String titolo;

	private String url;

	@JsonProperty("itinerari")
	private List<String> itineraryList;

	@Override
	public String getType() {
		return "wonderful_country";
	}

	public void setTitolo( String titolo ) {
		this.titolo = titolo;
	}

	@Override
	public String getTitle() {
		return this.titolo;
	}

	/**
	 * Overridden only to bind the "descrizione" key, then delegates to POI's setter unchanged.
	 */
	@JsonProperty("descrizione")
	@Override
	public void setDescription( String description ) {
		super.setDescription( description );
	}

	@Override
	public String getSubTitle() {
		// Always null, so any code showing subtitles must handle a missing value for this type.
		return null;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl( String url ) {
		this.url = url;
	}

	public List<String> getItineraryList() {
		return itineraryList;
	}

	public void setItineraryList( List<String> itineraryList ) {
		this.itineraryList = itineraryList;
	}

	@Override
	public String toString() {
		return "WonderfulPlaceStep{" + "titolo='" + titolo + '\'' + ", url='" + url + '\'' + ", itineraryList=" +
				itineraryList + "} " + super.toString();
	}

}

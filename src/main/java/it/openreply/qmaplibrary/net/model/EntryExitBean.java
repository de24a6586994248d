package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.openreply.qmaplibrary.net.model.abstracts.POI;

/**
 * A highway entry or exit on the keep-alive path. The keep-alive parser maps the items of type "entry_exit" here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EntryExitBean extends POI {

	private static final long serialVersionUID = 94295816L;

	@JsonProperty("name")
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getTitle() {
		return getName();
	}

	@Override
	public String getSubTitle() {
		return getDescription();
	}
}

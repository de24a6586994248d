package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.openreply.qmaplibrary.net.model.abstracts.POI;

/**
 * A toll booth on the keep-alive path. The keep-alive parser maps the items of type "tollbooth" here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ToolboothBean extends POI {

	private static final long serialVersionUID = 413966805L;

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

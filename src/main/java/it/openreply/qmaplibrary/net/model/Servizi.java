/*
 * Jackson fills name and the options list from the JSON keys of the same names and skips others.
 * options stays null, not empty, when its key is absent.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * A service of a blue point: a name with its options.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Servizi implements Serializable {

	private static final long serialVersionUID = 3466444619L;

	@JsonProperty("name")
	private String name;

	@JsonProperty("options")
	private List<String> options;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getOptions() {
		return options;
	}

	public void setOptions(List<String> options) {
		this.options = options;
	}

	@Override
	public String toString() {
		// The list prints through List.toString, e.g. Servizi{name=x, options=[a, b]}.
		return "Servizi{" + "name=" + name + ", options=" + options + "}";
	}
}

/*
 * Jackson fills name and the values list from the JSON keys of the same names and skips others.
 * values stays null, not empty, when its key is absent.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * A section of a blue point's detail: a name with its values.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Sezioni implements Serializable {

	private static final long serialVersionUID = 2932904717L;

	@JsonProperty("name")
	private String name;

	@JsonProperty("values")
	private List<String> values;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getValues() {
		return values;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}

	@Override
	public String toString() {
		// The list prints through List.toString, e.g. Sezioni{name=x, values=[a, b]}.
		return "Sezioni{" + "name=" + name + ", values=" + values + "}";
	}
}

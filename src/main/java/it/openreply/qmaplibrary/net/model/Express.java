/*
 * A name and its list of value strings, read by Jackson with unknown keys ignored.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * An express desk of a blue point: a name with its values.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Express implements Serializable {

	private static final long serialVersionUID = 355140591L;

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

	/**
	 * This is null when the reply has no values key, because the field has no empty default.
	 */
	public List<String> getValues() {
		return values;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}

	@Override
	public String toString() {
		return "Express{" + "name=" + name + ", values=" + values + "}";
	}
}

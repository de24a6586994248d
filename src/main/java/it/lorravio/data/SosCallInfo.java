package it.lorravio.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The call info bean, containing the description and the number of the call service available.
 */

@JsonInclude(JsonInclude.Include.NON_NULL)
public class SosCallInfo implements Serializable {


	/**
	 * Unannotated, so it maps to the JSON key number through its getter and setter.
	 */
	private String number;

	/**
	 * Filled from desc only through the annotation; it is read in toString.
	 */
	@JsonProperty("desc")
    private String description;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@Override
	public String toString() {
		return "SosAvailabilityCheckCallBean{" +
				"number='" + number + '\'' +
				", description='" + description + '\'' +
				'}';
	}
}

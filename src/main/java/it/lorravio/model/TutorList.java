/*
 * Wrapper for the JSON array under the "tutor" key. The list starts empty, so a missing key yields
 * an empty list, but a JSON null passed to setTutor leaves it null.
 */
package it.lorravio.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class TutorList {

	@JsonProperty("tutor")
	private List<Tutor> tutor = new ArrayList<Tutor>();

	@JsonProperty("tutor")
	public List<Tutor> getTutor() {
		return tutor;
	}

	@JsonProperty("tutor")
	public void setTutor(final List<Tutor> tutor) {
		this.tutor = tutor;
	}

}

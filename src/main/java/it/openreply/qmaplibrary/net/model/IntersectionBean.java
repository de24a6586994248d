/*
 * Intersection POI with the fixed title "Intersezione" that shows the inherited description as its
 * subtitle; unknown JSON keys are ignored.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import it.openreply.qmaplibrary.net.model.abstracts.POI;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IntersectionBean extends POI {

	private static final long serialVersionUID = -388929367939094959L;

	@Override
	public String getTitle() {
		return "Intersezione";
	}

	@Override
	public String getSubTitle() {
		return getDescription();
	}
}

/*
 * Minimal event POI that adds only an event type id alias over the inherited POI type id; its
 * title is the description and its subtitle is null.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import it.openreply.qmaplibrary.net.model.abstracts.POI;

@Deprecated
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventCompactBean extends POI {

	private static final long serialVersionUID = 2579394026495781606L;

	public String getEventTypeId() {
		return super.getPOITypeId();
	}

	public void setEventTypeId(String eventTypeId) {
		super.setPOITypeId(eventTypeId);
	}

	@Override
	public String getTitle() {
		return getDescription();
	}

	@Override
	public String getSubTitle() {
		return null;
	}

}

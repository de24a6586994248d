package it.lorravio.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A comfort message: the fields of EventoMsgConforto plus the time of its last update, which
 * tells a new message from one already shown.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessaggioConforto extends EventoMsgConforto {

	private static final long serialVersionUID = 1L;

	@JsonProperty("lastUpdate")
	private long mLastUpdate;

	public long getLastUpdate() {
		return mLastUpdate;
	}

	public void setLastUpdate(final long lastUpdate) {
		this.mLastUpdate = lastUpdate;
	}
}

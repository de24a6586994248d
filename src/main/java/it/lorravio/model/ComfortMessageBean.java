/*
 * Jackson-mapped holder for one main comfort message plus a list of follow-up messages, which
 * getList merges into a single display list. Unknown JSON keys are ignored. The merged list is
 * built on the first getList call and kept in outputList, so setter calls made after that do not
 * change what getList or getFirst return.
 */
package it.lorravio.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ComfortMessageBean implements Serializable {

	private static final long serialVersionUID = 8900436948419572406L;

	@JsonProperty("messaggioConforto")
	private MessaggioConforto messaggioConforto;
	@JsonProperty("approfondimenti")
	private List<MessaggioConforto> approfondimenti = new ArrayList<MessaggioConforto>();
	
	/**
	 * Cache filled lazily by getList and never reset. It is not bound to JSON.
	 */
	private List<MessaggioConforto> outputList;

	@JsonProperty("messaggioConforto")
	public MessaggioConforto getMessaggioConforto() {
		return messaggioConforto;
	}

	@JsonProperty("messaggioConforto")
	public void setMessaggioConforto(MessaggioConforto messaggioConforto) {
		this.messaggioConforto = messaggioConforto;
	}

	public ComfortMessageBean withMessaggioConforto(
			MessaggioConforto messaggioConforto) {
		this.messaggioConforto = messaggioConforto;
		return this;
	}

	@JsonProperty("approfondimenti")
	public void setApprofondimenti(List<MessaggioConforto> approfondimenti) {
		this.approfondimenti = approfondimenti;
	}

	public ComfortMessageBean withApprofondimenti(
			List<MessaggioConforto> approfondimenti) {
		this.approfondimenti = approfondimenti;
		return this;
	}
	
	/**
	 * The main message leads the list only when it exists and has a title or a description.
	 * Otherwise the approfondimenti list itself is returned, not a copy. Example: a main message
	 * titled "A" plus two follow-ups gives a list of three with "A" first.
	 */
	public List<MessaggioConforto> getList() {
		if (outputList == null) {
			if (messaggioConforto == null || (messaggioConforto.getTitle() == null && messaggioConforto.getDescription() == null))
				outputList = approfondimenti;
			else {
				outputList = new ArrayList<MessaggioConforto>();
				outputList.add(messaggioConforto);
				outputList.addAll(approfondimenti);	
			}
		}
		
		return outputList;
	}
	
	public MessaggioConforto getFirst() {
		// Returns null when the merged list is empty.
		return getList().isEmpty() ? null : getList().get(0);
	}

	@Override
	public String toString() {
		return "ComfortMessageBean [messaggioConforto=" + messaggioConforto
				+ ", approfondimenti=" + approfondimenti + ", outputList="
				+ outputList + "]";
	}
	
}

package it.lorravio.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * The bean class containing the list of highways fetched from the server.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class HighwayData implements Serializable {

	/**
	 * No setter exists; Jackson fills the private field through the annotation. It stays null when
	 * lista_autostrade is absent.
	 */
	@JsonProperty("lista_autostrade")
	private List<HighwayDataItem> highwayList = null;

	public List<HighwayDataItem> getHighwayList() {
		return highwayList;
	}

	@Override
	public String toString() {
		return "HighwayData{" +
				"listaAutostrade=" + highwayList +
				'}';
	}
}

package it.lorravio.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The generic bean class for the JSON representation of the data fetched from the server about the highway directions.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class HighwayDirection implements Serializable {

	/**
	 * A primitive, so it reads as 0 when c_dir is absent; the two string fields stay null instead.
	 */
	@JsonProperty("c_dir")
	private int cDir;

	@JsonProperty("desc")
	private String description;
    
	/**
	 * No setters; Jackson fills all three fields through their annotations.
	 */
	@JsonProperty("c_ver_per")
	private String cVerPer;

	public int getCDir() {
		return cDir;
	}

	public String getDescription() {
		return description;
	}

	public String getCVerPer() {
		return cVerPer;
	}

	@Override
	public String toString() {
		return "HighwayDataItemDirBean{" +
				"cDir=" + cDir +
				", desc='" + description + '\'' +
				", cVerPer='" + cVerPer + '\'' +
				'}';
	}
}

package it.lorravio.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * The generic bean class for the JSON representation of the data fetched from the server about the highways.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class HighwayDataItem implements Serializable {

	@JsonProperty("id")
	private String id;

	/**
	 * Boxed Integers, so a missing c_str or c_ram stays null; callers that unbox them must check
	 * first.
	 */
	@JsonProperty("c_str")
	private Integer cStr;
	@JsonProperty("c_ram")
	private Integer cRam;
	@JsonProperty("desc")
    private String description;
	/**
	 * Primitive fields read as 0 when c_roa_lcd or km is absent, so a missing value cannot be told
	 * from a real 0.
	 */
	@JsonProperty("c_roa_lcd")
    private int cRoaLcd;
	@JsonProperty("km")
    private float km;
	
	/**
	 * Null, not empty, when dir is missing.
	 */
	@JsonProperty("dir")
    private List<HighwayDirection> dirList = null;


	public String getId() {
		return id;
	}

	public Integer getCStr() {
		return cStr;
	}

	public Integer getCRam() {
		return cRam;
	}

	public String getDescription() {
		return description;
	}

    /**
     * Sets the name of the highway.
     * @param description the new highway name to set
     */
	public void setDescription(String description) {
		this.description = description;
	}

    /**
     * Gets the road LCD code of the highway.
     * @return the road LCD code
     */
	public int getCRoaLcd() {
		return cRoaLcd;
	}

    /**
     * Gets the km of the highway.
     * @return the highway km
     */
	public float getKm() {
		return km;
	}

	public List<HighwayDirection> getDirList() {
		return dirList;
	}

	@Override
	public String toString() {
		return "HighwayDataItemBean{" +
				"id='" + id + '\'' +
				", cStr=" + cStr +
				", cRam=" + cRam +
				", desc='" + description + '\'' +
				", cRoaLcd='" + cRoaLcd +
				'\'' + ", km='" + km + '\'' +
                ", dirList=" + dirList +
				'}';
	}
}

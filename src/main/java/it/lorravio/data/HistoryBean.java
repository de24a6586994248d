package it.lorravio.data;

import java.io.Serializable;

/**
 * Bean class to manage the history entries of an input field.
 */

public class HistoryBean implements Serializable {

	/**
	 * Coordinates default to 0.0 and strings to null until set; only the validation and focus
	 * flags get explicit defaults.
	 */
	private String placeId;
	private double latitude;
	private double longitude;
	private String displayName;
	private String city;
	private String road;
	// for validation
	private boolean isValid;
	private boolean isFocused;

    /**
     * HistoryBean object constructor
     */
    public HistoryBean() {
        // New entries start valid and unfocused until a caller changes them.
        isValid = true;
        isFocused = false;
    }

	/**
	 * @return the placeId
	 */
	public String getPlaceId() {
		return placeId;
	}

	/**
	 * @param placeId the placeId to set
	 */
	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}
	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}
	/**
	 * @param latitude the latitude to set
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}
	/**
	 * @param longitude the longitude to set
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}
	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}
	/**
	 * @param city the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}
	/**
	 * @return the road
	 */
	public String getRoad() {
		return road;
	}
	/**
	 * @param road the road to set
	 */
	public void setRoad(String road) {
		this.road = road;
	}
	
	/**
     * Set the validation flag. It can be used when some validation check is required.
     * @param valid to indicate a valid state
     */
	public void setValid(boolean valid) {
		isValid = valid;
	}
	public boolean isValid() {
		return isValid;
	}
	
	/**
	 * Sets the focused flag of this history bean.
	 * @param focused to indicate that this item is focused
	 */
	public void setFocused(boolean focused) {
		isFocused = focused;
	}
	public boolean isFocused() {
		return isFocused;
	}

	@Override
	public String toString() {
		// Prints every field, including both flags. Coordinates that were never set show as 0.0.
		return "HistoryBean{" +
				"placeId='" + placeId + '\'' +
				", latitude=" + latitude +
				", longitude=" + longitude +
				", displayName='" + displayName + '\'' +
				", city='" + city + '\'' +
				", road='" + road + '\'' +
				", isValid=" + isValid +
				", isFocused=" + isFocused +
				'}';
	}
}

package it.lorravio.data;

import java.io.Serializable;

/**
 * Class containing the information regarding an input of a travel route,
 * with its coordinates, type, name and passage times.
 */

public class Waypoint implements Serializable {

	/**
	 * Times stay 0 until set, and nothing here checks that endTime is not earlier than startTime.
	 */
	private long startTime;
	private long endTime;
	/**
	 * Any int is accepted as type; no set of values is enforced here.
	 */
	private int type;
	/**
	 * Unset coordinates read as 0.0, 0.0 and cannot be told apart from a real point at that
	 * position.
	 */
	private double latitude;
	private double longitude;
	/**
	 * No serialVersionUID is declared, so the serialized form follows the class shape, also inside
	 * a serialized RouteBean.
	 */
	private String name;
	
	/**
	 * Gets the time when you start to pass through this input.
	 * @return the start time
	 */
	public long getStartTime() {
		return startTime;
	}
	
	/**
	 * Sets the time when you start to pass through this input.
	 * @param startTime the start time to set
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	/**
	 * Gets the time when you pass through this input.
	 * @return the end time
	 */
	public long getEndTime() {
		return endTime;
	}
	
	/**
	 * Sets the time when you pass through this input.
	 * @param endTime the end time to set
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	/**
	 * Gets the type of this input.
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * Sets the type of this input.
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Gets the latitude of this input.
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}
	/**
	 * Sets the latitude of this input.
	 * @param latitude the latitude to set
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	/**
	 * Gets the longitude of this input.
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}
	/**
	 * Sets the longitude of this input.
	 * @param longitude the longitude to set
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	/**
	 * Gets the name of this input.
	 * @return the location name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Sets the name of this input.
	 * @param name the location name to set
	 */
	public void setName(String name) {
		this.name = name;
	}


}

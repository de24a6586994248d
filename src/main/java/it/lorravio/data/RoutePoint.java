package it.lorravio.data;

import java.io.Serializable;

/**
 * Class containing the time and location coordinates of a point a travel route passes through.
 * 
 */
@SuppressWarnings("serial")
public class RoutePoint implements Serializable {

	
	/**
	 * The serial warning is suppressed and no serialVersionUID is set, so field changes break
	 * reading instances serialized before them.
	 */
	private long startTime;
	/**
	 * No check keeps endTime at or after startTime.
	 */
	private long endTime;
	/**
	 * type is a free int; any value is stored.
	 */
	private int type;
	/**
	 * Coordinates default to 0.0 until set, so unset values and a real zero look the same.
	 */
	private double latitude;
	
	private double longitude;
		
	/**
	 * Gets the time when you start to pass through this point.
	 * @return the start time
	 */
	public long getStartTime() {
		return startTime;
	}
	
	/**
	 * Sets the time when you start to pass through this point.
	 * @param startTime the start time to set
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	/**
	 * Gets the time when you end to pass through this point.
	 * @return long the end time
	 */
	public long getEndTime() {
		return endTime;
	}
	
	/**
	 * Sets the time when you end to pass through this point.
	 * @param endTime the end time to set
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	/**
	 * Gets the type of point.
	 * @return  the requested type
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * Sets the type of point.
	 * @param type the point type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Gets the latitude of the point.
	 * @return the latitude coordinate
	 */
	public double getLatitude() {
		return latitude;
	}
	
	/**
	 * Gets the longitude of the point.
	 * @return the longitude coordinate
	 */
	public double getLongitude() {
		return longitude;
	}
	
	/**
	 * Sets the longitude of the point.
	 * @param longitude the longitude to set
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	
	
}

/*
 * Jackson fills the totals through the setters, whose names give the JSON keys total_distance,
 * total_time, start_point and end_point, and it skips every other key.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Summary of a route: distance in metres, time in seconds, names of the start and end points.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RouteSummary implements Serializable {

	private static final long serialVersionUID = -2750164283766911013L;

	private int total_distance;
	private int total_time;
	private String start_point;
	private String end_point;

	/**
	 * Needed by Jackson, which creates the object first and then calls the setters; keys missing
	 * from the JSON leave 0 or null.
	 */
	public RouteSummary() {
	}

	/**
	 * Builds a summary in code, e.g. new RouteSummary(12000, 900, a, b) for 12 km covered in 15
	 * minutes.
	 */
	public RouteSummary(int total_distance, int total_time, String start_point, String end_point) {
		this.total_distance = total_distance;
		this.total_time = total_time;
		this.start_point = start_point;
		this.end_point = end_point;
	}

	public int getTotal_distance() {
		return total_distance;
	}

	public void setTotal_distance(int total_distance) {
		this.total_distance = total_distance;
	}

	public int getTotal_time() {
		return total_time;
	}

	public void setTotal_time(int total_time) {
		this.total_time = total_time;
	}

	public String getStart_point() {
		return start_point;
	}

	public void setStart_point(String start_point) {
		this.start_point = start_point;
	}

	public String getEnd_point() {
		return end_point;
	}

	public void setEnd_point(String end_point) {
		this.end_point = end_point;
	}
}

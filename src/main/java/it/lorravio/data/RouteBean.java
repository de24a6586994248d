package it.lorravio.data;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.android.gms.maps.model.LatLng;

import it.openreply.qmaplibrary.net.model.Reminder;
import it.openreply.qmaplibrary.utils.JSONUtils;
import it.openreply.qmaplibrary.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a travel route. It contains also the information about the travel points and steps.
 */
@SuppressWarnings("serial")
public class RouteBean implements Serializable {

	/**
	 * No serialVersionUID is declared and the warning is suppressed, so the JVM derives one from
	 * the class shape. Adding, removing or retyping fields stops older serialized instances from
	 * being read back.
	 */
	private long routeId;
	private String pathId;
	private String customRouteName;
	// a JSON array of strings
	private String routeName;
	
	/**
	 * distance is an int while RouteStep length is a double; this class does not fix the units.
	 */
	private int distance;
	// encoded polyline
	private String geometry;
	
	private int routeTime;
	
	private String startPoint;
	private String endPoint;

	
	/**
	 * instructions, inputs and points stay null until set. Their element types are Serializable,
	 * which the serialized form of this bean relies on.
	 */
	private List<RouteStep> instructions;
	
	private List<Waypoint> inputs;
	
	private List<RoutePoint> points;
	
	// cached decoded geometry
	private transient ArrayList<LatLng> decodedPoints;
	
	private Reminder alarm;
	
	/**
	 * Gets the id of the route.
	 * @return the route id
	 */
	public long getRouteId() {
		return routeId;
	}
	
	/**
	 * Sets the id of the route.
	 * @param routeId the route id to set
	 */
	public void setRouteId(long routeId) {
		this.routeId = routeId;
	}
	
	/**
	 * Gets the path id of the route.  
	 * @return the path id
	 */
	public String getPathId() {
		return pathId;
	}
	
	/**
	 * Sets the path id of the route.
	 * @param pathId the path id to set
	 */
	public void setPathId(String pathId) {
		this.pathId = pathId;
	}
	
	/**
	 * Parses the route name to an array of string.
	 * @return the array, not null
	 */
	public List<String> parseRouteNames() {
		List<String> names;
		try {
			// routeName is expected to hold a JSON array of strings; for example ["A1","A14"]
			// becomes a two-element list. Any exception during conversion is printed and replaced
			// by an empty list.
			names =JSONUtils.convertToObject(getRouteName(), new TypeReference<List<String>>(){});
		} catch (Exception e) {
			e.printStackTrace();
			names = new ArrayList<String>(0);
		}
		return names;
	}
	/**
	 * Gets the name of the route.
	 * @return the route name
	 */
	public String getRouteName() {
		return routeName;
	}
	/**
	 * Sets the name of the route.
	 * @param routeName the route name to set
	 */
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}
	
	/**
	 * Gets the distance of the route.
	 * @return the distance
	 */
	public int getDistance() {
		return distance;
	}
	
	/**
	 * Sets the distance of the route.
	 * @param distance the distance to set
	 */
	public void setDistance(int distance) {
		this.distance = distance;
	}
	
	/**
	 * Gets the geometry of the route, encoded as a polyline.
	 * @return the geometry
	 */
	public String getGeometry() {
		return geometry;
	}
	
	/**
	 * Sets the geometry of the route.
	 * @param geometry the geometry to set
	 */
	public void setGeometry(String geometry) {
		this.geometry = geometry;
	}
	
	/**
	 * Gets the time of the route.
	 * @return the route time
	 */
	public int getRouteTime() {
		return routeTime;
	}
	
	/**
	 * Sets the time of the route.
	 * @param routeTime the route time to set
	 */
	public void setRouteTime(int routeTime) {
		this.routeTime = routeTime;
	}
	
	/**
	 * Gets the start point of this route.
	 * @return the start coordinates
	 */
	public String getStartPoint() {
		return startPoint;
	}
	
	/**
	 * Sets the start point of this route.
	 * @param startPoint the start point to set
	 */
	public void setStartPoint(String startPoint) {
		this.startPoint = startPoint;
	}
	
	/**
	 * Gets the end point of this route.
	 * @return the end coordinates
	 */
	public String getEndPoint() {
		return endPoint;
	}
	
	/**
	 * Sets the end point of this route.
	 * @param endPoint the end point to set
	 */
	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}

	
	/**
	 * Gets the step list.
	 * @return the step list
	 */
	public List<RouteStep> getInstructions() {
		return instructions;
	}
	
	/**
	 * Sets the step list. 
	 * @param instructions the list of steps to set
	 */
	public void setInstructions(List<RouteStep> instructions) {
		this.instructions = instructions;
	}
	
	/**
	 * Gets the input list of this route.
	 * @return the input list
	 */
	public List<Waypoint> getInputs() {
		return inputs;
	}
	
	/**
	 * Sets the input list of this route.
	 * @param inputs the input list to set
	 */
	public void setInputs(List<Waypoint> inputs) {
		this.inputs = inputs;
	}
	
	/**
	 * Gets the point list of this route.
	 * @return the point List
	 */
	public List<RoutePoint> getPoints() {
		return points;
	}
	
	/**
	 * Sets the point list of this route.
	 * @param points the point list to set
	 */
	public void setPoints(List<RoutePoint> points) {
		this.points = points;
	}
	
	/**
	 * Gets the decoded points from the encoded geometry string.
	 * @return the geometry points, not null
	 */
	public List<LatLng> getDecodedPoints() {
		// decodedPoints is transient, so it is null after deserialization and rebuilt here on the
		// first call. A null geometry yields an empty list.
		if(decodedPoints==null) {
			// The list is built once and then reused; setGeometry does not reset it. The returned
			// list is the cached instance itself, so changes a caller makes to it remain.
			decodedPoints = getGeometry() != null? Utils.decodePolyLine(getGeometry()) : new ArrayList<LatLng>();
		}
		return decodedPoints;
	}

	/**
	 * Returns the custom name of this route.
	 * @return the customRouteName
	 */
	public String getCustomRouteName() {
		return customRouteName;
	}

	/**
	 * Sets the custom name of this route.
	 * @param customRouteName the customRouteName to set
	 */
	public void setCustomRouteName(String customRouteName) {
		this.customRouteName = customRouteName;
	}

	/**
	 * Gets the reminder.
	 * @return the reminder
	 */
	public Reminder getAlarm() {
		return alarm;
	}

	/**
	 * Sets the reminder.
	 * @param alarm the reminder to set
	 */
	public void setAlarm(Reminder alarm) {
		this.alarm = alarm;
	}

	@Override
	public String toString() {
		// decodedPoints is left out; the encoded geometry string is printed instead.
		return "RouteBean [routeId=" + routeId + ", pathId=" + pathId
				+ ", customRouteName=" + customRouteName + ", routeName="
				+ routeName + ", distance=" + distance + ", geometry="
				+ geometry + ", routeTime=" + routeTime + ", startPoint="
				+ startPoint + ", endPoint=" + endPoint + ", instructions="
				+ instructions + ", inputs=" + inputs + ", points=" + points
				+ ", alarm=" + alarm + "]";
	}

}

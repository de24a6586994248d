package it.lorravio.data;

import java.io.Serializable;

/**
 * This class stores the information of a step of a travel route. Each step details the name of a traveled road, its coordinates, the maneuver to follow etc.
 */

public class RouteStep implements Serializable  {

	
	/**
	 * No serialVersionUID is declared, so adding, removing or retyping fields changes the
	 * serialized form used inside RouteBean.
	 */
	private long stepId;
	private long stepTime;
	/**
	 * stepType and maneuver accept any value; no mapping to known kinds is enforced here.
	 */
	private int stepType;
	/**
	 * Every field defaults to 0 or null until set, and a step built from partial data keeps those
	 * defaults.
	 */
	private String roadName;
	private String instruction;
	private String maneuver;
	/**
	 * startIndex and endIndex are positions in the route geometry points. Nothing here checks that
	 * they are in order or within the list size.
	 */
	private int startIndex;
	private int endIndex;
	/**
	 * startPoint and endPoint are kept as plain strings; no coordinate format is parsed or
	 * checked.
	 */
	private String startPoint;
	private String endPoint;
	/**
	 * A double, unlike the int distance of RouteBean, so fractional lengths are preserved.
	 */
	private double length;
	
	public long getStepId() {
		return stepId;
	}

	/**
	 * Sets the id of this step.
	 * @param stepId the step id to set
	 */
	public void setStepId(long stepId) {
		this.stepId = stepId;
	}
	/**
	 * Gets the time when you start to pass through this step.
	 * @return the step time
	 */
	public long getStepTime() {
		return stepTime;
	}
	
	/**
	 * Sets the start time when you start to pass through this step.
	 * @param startStepTime the step start time to set
	 */
	public void setStepTime(long startStepTime) {
		// Stored as stepTime; getStepTime returns this same start time.
		this.stepTime = startStepTime;
	}
		
	/**
	 * Gets the integer representing the type of this step.
	 * @return the step type
	 */
	public int getStepType() {
		return stepType;
	}
	
	/**
	 * Sets the integer representing the type of this step.
	 * @param stepType the step type to set
	 */
	public void setStepType(int stepType) {
		this.stepType = stepType;
	}
	
	/**
	 * Gets the name of the road to travel on.
	 * @return the name roadName
	 */
	public String getRoadName() {
		return roadName;
	}
	
	/**
	 * Sets the name of the road to travel on.
	 * @param roadName the road name to set
	 */
	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}
	
	/**
	 * Gets the maneuver instruction to give to the user.
	 * @return the instruction
	 */
	public String getInstruction() {
		return instruction;
	}
	
	/**
	 * Sets the maneuver instruction to give to the user.
	 * @param instruction the instruction to set
	 */
	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}
	
	/**
	 * Gets the road maneuver of this step.
	 * @return the maneuver
	 */
	public String getManeuver() {
		return maneuver;
	}
	
	/**
	 * Sets the road maneuver of this step.
	 * @param maneuver the maneuver to set
	 */
	public void setManeuver(String maneuver) {
		this.maneuver = maneuver;
	}
	
	/**
	 * Gets the index of the geometry points when this step begins.
	 * @return the start index
	 */
	public int getStartIndex() {
		return startIndex;
	}
	
	/**
	 * Sets the index of the geometry points when this step begins.
	 * @param startIndex the start index to set
	 */
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	
	/**
	 * Gets the index of the geometry points when this step ends.
	 * @return the end index
	 */
	public int getEndIndex() {
		return endIndex;
	}
	
	/**
	 * Sets the index of the geometry points when this step ends.
	 * @param endIndex the end index to set
	 */
	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}
	
	
	/**
	 * Gets the start point location of this step.
	 * @return the start point
	 */
	public String getStartPoint() {
		return startPoint;
	}
	
	/**
	 * Sets the start point location of this step.
	 * @param startPoint the start point to set
	 */
	public void setStartPoint(String startPoint) {
		this.startPoint = startPoint;
	}
	
	/**
	 * Gets the end point location of this step.
	 * @return the end point
	 */
	public String getEndPoint() {
		return endPoint;
	}
	
	/**
	 * Sets the end point location of this step.
	 * @param endPoint the end point to set
	 */
	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}
	
	/**
	 * Gets the traveled length of this step.
	 * @return the step length
	 */
	public double getLength() {
		return length;
	}
	
	/**
	 * Sets the traveled length of this step.
	 * @param length the step length to set
	 */
	public void setLength(double length) {
		this.length = length;
	}
	

	

}

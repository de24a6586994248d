/*
 * Serializable snapshot of an active route: path id, status code and message, origin, destination,
 * remaining time and distance, the POIs along the route and a Highway. copy makes a new instance
 * that shares most values, while an internal expired flag is kept apart from that copy.
 */
package it.openreply.qmaplibrary.net.model;

import it.openreply.qmaplibrary.net.model.abstracts.POI;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class KeepAliveBean implements Serializable {

	private static final long	serialVersionUID		= 9173219101334053124L;

	private String				pathId;

	private int					status;

	private String				statusMessage;

	private String				origin;

	private String				destination;

	private long				remainingTime;

	private float				remainingDistance;

	private List<POI>			poiList;

	private Highway				highway;

	// Internal, default=not expired
	private boolean				_isAlreadyExpired		= false;

	/**
	 * Shallow copy: the POI list is a new LinkedList of the same POI objects and the Highway
	 * reference is shared, so a change to a POI is seen through both instances. The expired flag
	 * is not copied, so every copy starts as not expired.
	 */
	public KeepAliveBean copy() {
		KeepAliveBean keepAlive = new KeepAliveBean();
		keepAlive.setPathId(getPathId());
		keepAlive.setStatus(getStatus());
		keepAlive.setStatusMessage(getStatusMessage());
		keepAlive.setOrigin(getOrigin());
		keepAlive.setDestination(getDestination());
		keepAlive.setRemainingTime(getRemainingTime());
		keepAlive.setRemainingDistance(getRemainingDistance());
		// Needs a non-null poiList, because a LinkedList cannot be built from null.
		keepAlive.setPoiList(new LinkedList<POI>(getPoiList()));
		keepAlive.setHighway(getHighway());
		return keepAlive;
	}

	public String getPathId() {
		return pathId;
	}

	public void setPathId(String pathId) {
		this.pathId = pathId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<POI> getPoiList() {
		return poiList;
	}

	public void setPoiList(List<POI> poiList) {
		this.poiList = poiList;
	}

	public Highway getHighway() {
		return highway;
	}

	public void setHighway(Highway highway) {
		this.highway = highway;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public long getRemainingTime() {
		return remainingTime;
	}

	public void setRemainingTime(long remainingTime) {
		this.remainingTime = remainingTime;
	}

	public float getRemainingDistance() {
		return remainingDistance;
	}

	public void setRemainingDistance(float remainingDistance) {
		this.remainingDistance = remainingDistance;
	}

	public boolean _isAlreadyExpired() {
		return _isAlreadyExpired;
	}

	/**
	 * Defaults to false and is not carried over by copy.
	 */
	public void _setAlreadyExpired(boolean _isAlreadyExpired) {
		this._isAlreadyExpired = _isAlreadyExpired;
	}

	@Override
	public String toString() {
		// Prints poiList and highway through their own toString, so the output grows with the
		// number of POIs.
		return "KeepAliveBean{pathId='" + pathId + "', status=" + status + ", statusMessage='" + statusMessage + "', origin='" + origin + "', destination='"
				+ destination + "', remainingTime=" + remainingTime + ", remainingDistance=" + remainingDistance + ", poiList=" + poiList + ", highway="
				+ highway + ", _isAlreadyExpired=" + _isAlreadyExpired + "}";
	}
}

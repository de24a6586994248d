/*
 * Holds the travel-time result for one path as bound from JSON: a status code, the path id, the
 * calculation date as a raw string, the path length, and a nested ResultTimes object. ResultTimes
 * groups four long time values. Both classes are plain data holders, and their toString methods
 * nest, so printing a TravelTimeBean also prints its times.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TravelTimeBean implements Serializable {

	/**
	 * Has no JsonProperty, so it binds from a key named exactly "status".
	 */
	private int status;

	@JsonProperty("path_id")
	private String pathId;

	/**
	 * Kept as the raw string from the server; no date parsing happens in this class.
	 */
	@JsonProperty("calculation_date")
	private String calculationDate;

	@JsonProperty("path_length")
	private float pathLength;

	/**
	 * Bound from the nested "result_times" object into the ResultTimes class below.
	 */
	@JsonProperty("result_times")
	private ResultTimes resultTimes;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPathId() {
		return pathId;
	}

	public void setPathId(String pathId) {
		this.pathId = pathId;
	}

	public String getCalculationDate() {
		return calculationDate;
	}

	public void setCalculationDate(String calculationDate) {
		this.calculationDate = calculationDate;
	}

	public float getPathLength() {
		return pathLength;
	}

	public void setPathLength(float pathLength) {
		this.pathLength = pathLength;
	}

	public ResultTimes getResultTimes() {
		return resultTimes;
	}

	public void setResultTimes(ResultTimes resultTimes) {
		this.resultTimes = resultTimes;
	}

	@Override
	public String toString() {
		return "TravelTimeBean{" + "status=" + status + ", pathId='" + pathId + '\'' + ", calculationDate='" +
				calculationDate + '\'' + ", pathLength=" + pathLength + ", resultTimes=" + resultTimes + '}';
	}

	/**
	 * Declared static so Jackson can create it without an enclosing TravelTimeBean instance, which
	 * a non-static inner class would need.
	 */
	public static class ResultTimes implements Serializable {

		/**
		 * All four times are long values copied straight from snake_case keys; no units are
		 * applied or converted here.
		 */
		@JsonProperty("travel_time")
		private long travelTime;

		@JsonProperty("threshold_time")
		private long thresholdTime;

		@JsonProperty("freeflow_time")
		private long freeflowTime;

		@JsonProperty("cartographic_time")
		private long cartographicTime;

		public long getTravelTime() {
			return travelTime;
		}

		public void setTravelTime(long travelTime) {
			this.travelTime = travelTime;
		}

		public long getThresholdTime() {
			return thresholdTime;
		}

		public void setThresholdTime(long thresholdTime) {
			this.thresholdTime = thresholdTime;
		}

		public long getFreeflowTime() {
			return freeflowTime;
		}

		public void setFreeflowTime(long freeflowTime) {
			this.freeflowTime = freeflowTime;
		}

		public long getCartographicTime() {
			return cartographicTime;
		}

		public void setCartographicTime(long cartographicTime) {
			this.cartographicTime = cartographicTime;
		}


		@Override
		public String toString() {
			return "ResultTimes{" + "travelTime=" + travelTime + ", thresholdTime=" + thresholdTime +
					", freeflowTime=" + freeflowTime + ", cartographicTime=" + cartographicTime + '}';
		}
	}

}

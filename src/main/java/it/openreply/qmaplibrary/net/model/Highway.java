/*
 * Jackson reads the road's name, its LCD code, the network flag and a list of speed points, and
 * ignores unknown keys. Each Speed holds a coordinate pair, a TMC position and a traffic level as
 * plain numbers.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The highway the keep-alive reply places the driver on: its name, road LCD, whether it belongs to
 * the operator's network, and the speed points ahead along it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Highway implements Serializable {

	private static final long serialVersionUID = 3129046581206631542L;

	@JsonProperty("name")
	private String name;

	@JsonProperty("road_lcd")
	private String roadLcd;

	/**
	 * This is a primitive boolean, so it reads as false when the key is absent.
	 */
	@JsonProperty("network_aspi")
	private boolean networkAspi;

	/**
	 * It starts empty, so a reply without speed_list gives an empty list rather than null.
	 */
	@JsonProperty("speed_list")
	private List<Speed> speedList = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRoadLcd() {
		return roadLcd;
	}

	public void setRoadLcd(String roadLcd) {
		this.roadLcd = roadLcd;
	}

	public boolean isNetworkAspi() {
		return networkAspi;
	}

	public void setNetworkAspi(boolean networkAspi) {
		this.networkAspi = networkAspi;
	}

	public List<Speed> getSpeedList() {
		return speedList;
	}

	public void setSpeedList(List<Speed> speedList) {
		this.speedList = speedList;
	}

	@Override
	public String toString() {
		// The text includes every speed point, so it grows with the length of the list.
		return "Highway{name='" + name + "', roadLcd='" + roadLcd + "', networkAspi=" + networkAspi + ", speedList=" + speedList + "}";
	}

	/**
	 * One point of the highway's speed profile: position, TMC position and traffic level.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Speed implements Serializable {

		private static final long serialVersionUID = -6020839574260191237L;

		/**
		 * The coordinates are primitive doubles, so a point with a missing key reads as 0.0.
		 */
		@JsonProperty("lat")
		private double lat;

		@JsonProperty("lon")
		private double lon;

		/**
		 * The TMC position is a float, unlike the double coordinates.
		 */
		@JsonProperty("tmc_pos")
		private float tmcPos;

		/**
		 * A missing traffic key reads as 0.
		 */
		@JsonProperty("traffic")
		private int traffic;

		public double getLat() {
			return lat;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public double getLon() {
			return lon;
		}

		public void setLon(double lon) {
			this.lon = lon;
		}

		public float getTmcPos() {
			return tmcPos;
		}

		public void setTmcPos(float tmcPos) {
			this.tmcPos = tmcPos;
		}

		public int getTraffic() {
			return traffic;
		}

		public void setTraffic(int traffic) {
			this.traffic = traffic;
		}

		@Override
		public String toString() {
			// It prints all four numbers of the point as they are stored.
			return "Speed{lat=" + lat + ", lon=" + lon + ", tmcPos=" + tmcPos + ", traffic=" + traffic + "}";
		}
	}
}

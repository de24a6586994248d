/*
 * Payload for a named device's track, made of CooPoint samples. A point can be built empty, from a
 * LatLng, or from an Android Location, which also fills speed, heading, time, GPX date and
 * accuracy.
 */
package it.openreply.qmaplibrary.net.model;

import android.location.Location;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.android.gms.maps.model.LatLng;

import it.openreply.qmaplibrary.utils.DateUtils;
import it.openreply.qmaplibrary.utils.QMapUtils;

import java.util.Collection;
import java.util.LinkedList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CooInjectorBean {

	private String deviceId;
	public String name;
	public Collection<CooPoint> points = new LinkedList<CooPoint>();

	public CooInjectorBean(String name, String deviceId, Collection<CooPoint> points) {
		this.deviceId = deviceId;
		this.name = name;
		// Copies the points into a new LinkedList, so later changes to the caller's collection are
		// not seen; null gives an empty list.
		this.points = points == null ? new LinkedList<CooPoint>() : new LinkedList<CooPoint>(points);
	}

	@Override
	public String toString() {
		return "CooInjectorBean [deviceId=" + deviceId + ", name=" + name + ", points=" + points + "]";
	}

	public static class CooPoint {
		public float speed;
		public String heading = "-1";
		public long timestamp;
		public String gpxDateString = "";
		public double lat;
		public double lng;
		public float accuracy;

		public CooPoint() {
		}

		public CooPoint(LatLng latLng) {
			lat = latLng.latitude;
			lng = latLng.longitude;
		}

		public CooPoint(Location location) {
			this(QMapUtils.getLatLngFromLocation(location));
			// Location speed is in metres per second, and multiplying by 3.6 gives km/h, so 10 m/s
			// becomes 36.
			speed = location.getSpeed() * 3.6f;
			// A bearing of exactly 0 is stored as "-1", the same value a point gets when built
			// without a Location.
			heading = (location.getBearing() == 0f) ? "-1" : String.valueOf(location.getBearing());
			timestamp = location.getTime();
			gpxDateString = DateUtils.formatGpxDate(timestamp);
			accuracy = location.getAccuracy();
		}

		@Override
		public String toString() {
			return "CooPoint [speed=" + speed + ", heading=" + heading + ", timestamp=" + timestamp + ", gpxDateString=" + gpxDateString + ", lat=" + lat + ", lng="
					+ lng + "]";
		}

	}
}

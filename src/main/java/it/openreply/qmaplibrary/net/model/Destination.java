/*
 * A place record mapped by Jackson, read from snake_case JSON keys, with unknown keys ignored.
 * Equality and hashing use only the display name and the two coordinate strings. Two results that
 * differ only in placeId or address therefore count as equal, and a HashSet keeps just one of
 * them.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A place found by search or geocoding. Coordinates are kept as text, as the geocoder returns
 * them; callers parse them with Double.parseDouble.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Destination implements Serializable {

	/**
	 * Changing this number makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = -1757297318946024370L;

	@JsonProperty("place_id")
	private String placeId;

	/**
	 * The latitude is stored and compared as text, so "45.0" and "45.00" are different places to
	 * equals.
	 */
	@JsonProperty("lat")
	private String lat;

	@JsonProperty("lon")
	private String lon;

	@JsonProperty("display_name")
	private String displayName;

	@JsonProperty("address")
	private Address address;

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	/** The same place: same name and coordinates, as the geocoder gives them in each pass. */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Using getClass rather than instanceof keeps equals symmetric if the class is ever
		// subclassed.
		if (obj == null || getClass() != obj.getClass())
			return false;
		Destination other = (Destination) obj;
		// StringUtils.equals treats two nulls as equal, so two records that both lack a name can
		// still match on their coordinates.
		return StringUtils.equals(displayName, other.displayName) && StringUtils.equals(lat, other.lat) && StringUtils.equals(lon, other.lon);
	}

	@Override
	public int hashCode() {
		// It hashes the same three fields as equals and copes with nulls, so equal records always
		// share a hash code.
		return Arrays.hashCode(new Object[]{displayName, lat, lon});
	}

	@Override
	public String toString() {
		// The output includes placeId and the nested address, even though equals ignores both.
		return "Destination{placeId='" + placeId + "', lat='" + lat + "', lon='" + lon + "', displayName='" + displayName + "', address=" + address + "}";
	}

	/**
	 * Address parts of a destination.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Address implements Serializable {

		private static final long serialVersionUID = 8861513304862075164L;

		/**
		 * These fields have no JsonProperty annotation, so Jackson takes the keys road, city,
		 * country and country_code from the getter and setter names.
		 */
		private String road;
		private String city;
		private String country;
		private String country_code;

		public String getRoad() {
			return road;
		}

		public void setRoad(String road) {
			this.road = road;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getCountry() {
			return country;
		}

		public void setCountry(String country) {
			this.country = country;
		}

		public String getCountry_code() {
			return country_code;
		}

		public void setCountry_code(String country_code) {
			this.country_code = country_code;
		}

		@Override
		public String toString() {
			return "Address{road='" + road + "', city='" + city + "', country='" + country + "', country_code='" + country_code + "'}";
		}
	}
}

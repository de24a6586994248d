/*
 * A reply is read down from results to each result's geometry, then its location with the lat and
 * lng numbers. The address components sit beside these, each reduced to a long name and a single
 * type string. Every class ignores unknown keys, so extra fields in the reply don't stop parsing.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A geocoding reply: its results, each with a formatted address, the address components and the
 * location.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GeocodingBean implements Serializable {

	private static final long serialVersionUID = 7590745135322420018L;

	/**
	 * The status is kept as the reply's raw text.
	 */
	@JsonProperty("status")
	private String status;

	/**
	 * It starts empty, so a reply without a results key gives an empty list rather than null; an
	 * explicit JSON null still replaces it with null.
	 */
	@JsonProperty("results")
	private List<GeocodingResult> results = new ArrayList<>();

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<GeocodingResult> getResults() {
		return results;
	}

	public void setResults(List<GeocodingResult> results) {
		this.results = results;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class GeocodingResult implements Serializable {

		private static final long serialVersionUID = -3322431829406102954L;

		@JsonProperty("formatted_address")
		private String formattedAddress;

		/**
		 * It has the same empty default as results.
		 */
		@JsonProperty("address_components")
		private List<AddressComponent> addressComponents = new ArrayList<>();

		/**
		 * This is null when a result has no geometry, so the path to lat and lng runs through two
		 * links that may be null.
		 */
		@JsonProperty("geometry")
		private Geometry geometry;

		public String getFormattedAddress() {
			return formattedAddress;
		}

		public void setFormattedAddress(String formattedAddress) {
			this.formattedAddress = formattedAddress;
		}

		public List<AddressComponent> getAddressComponents() {
			return addressComponents;
		}

		public void setAddressComponents(List<AddressComponent> addressComponents) {
			this.addressComponents = addressComponents;
		}

		public Geometry getGeometry() {
			return geometry;
		}

		public void setGeometry(Geometry geometry) {
			this.geometry = geometry;
		}
	}

	/**
	 * One part of an address; its type is compared as text ("locality", "route", ...).
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class AddressComponent implements Serializable {

		private static final long serialVersionUID = 5246431375020113871L;

		@JsonProperty("long_name")
		private String longName;

		/**
		 * It holds one type string rather than the JSON array, and getTypes returns that string.
		 */
		@JsonProperty("types")
		private String types;

		public String getLongName() {
			return longName;
		}

		public void setLongName(String longName) {
			this.longName = longName;
		}

		public String getTypes() {
			return types;
		}

		public void setTypes(String types) {
			this.types = types;
		}

		/**
		 * It receives the JSON types array and keeps one entry of it; a missing or empty array
		 * leaves types null.
		 */
		@JsonProperty("types")
		private void setTypesFromList(List<String> typeList) {
			// The first type is the component's own one ("locality" in ["locality", "political"]),
			// the one callers compare against.
			this.types = typeList == null || typeList.isEmpty() ? null : typeList.get(0);
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Geometry implements Serializable {

		private static final long serialVersionUID = 2817419664002458370L;

		@JsonProperty("location")
		private Location location;

		public Location getLocation() {
			return location;
		}

		public void setLocation(Location location) {
			this.location = location;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Location implements Serializable {

		private static final long serialVersionUID = -8409925787130101330L;

		/**
		 * lat and lng are primitive doubles, so a missing key reads as 0.0 rather than null.
		 */
		@JsonProperty("lat")
		private double lat;

		@JsonProperty("lng")
		private double lng;

		public double getLat() {
			return lat;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public double getLng() {
			return lng;
		}

		public void setLng(double lng) {
			this.lng = lng;
		}
	}
}

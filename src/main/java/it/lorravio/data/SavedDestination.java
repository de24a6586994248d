/*
 * Stores a labelled destination with an id, coordinates as doubles, display name, city and note,
 * and converts to and from the map library's Destination, whose coordinates are strings. Only
 * coordinates, display name and city cross over, so the id, label and note never reach a
 * Destination.
 */
package it.lorravio.data;

import it.openreply.qmaplibrary.net.model.Destination;

import java.io.Serializable;

public class SavedDestination implements Serializable {
	private String label;
	private long id;
	private double lat;
	private double lon;
	private String displayName;
	private String city;
	private String note;
	
	public SavedDestination() {
	}
	
	/**
	 * A null dest leaves coordinates at 0.0 and the name and city null.
	 */
	public SavedDestination(Destination dest, long id, String label, String note) {
		this.id = id;
		this.label = label;
		if(dest!=null) {
			loadDestination(dest);
		}
		this.note = note;
	}
	
	/**
	 * Double.parseDouble throws on a null or non-numeric lat or lon. A missing address gives the
	 * city "", not null.
	 */
	public void loadDestination(Destination dest) {
		lat = Double.parseDouble(dest.getLat());
		lon = Double.parseDouble(dest.getLon());
		displayName = dest.getDisplayName();
		city = dest.getAddress()!=null? dest.getAddress().getCity() : "";
	}
	
	/**
	 * An Address is always attached, so a Destination loaded without one comes back with city "".
	 * Lat 45.5 becomes "45.5".
	 */
	public Destination toDestination() {
		Destination dest = new Destination();
		dest.setLat(String.valueOf(lat));
		dest.setLon(String.valueOf(lon));
		dest.setDisplayName(displayName);
		Destination.Address address = new Destination.Address();
		address.setCity(city);
		dest.setAddress(address);
		return dest;
	}
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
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

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}

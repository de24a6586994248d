/*
 * Serializable geometry that holds a type string and a list of coordinate values and compares by
 * the value of both.
 */
package it.openreply.qmaplibrary.net.model;

import java.io.Serializable;
import java.util.List;

public class Geometry implements Serializable{

	private static final long serialVersionUID = 4338817442175929043L;
	private String type;
	private List<Double> coordinates;

	@Override
	public int hashCode() {
		// Combines coordinates and then type with the usual multiplier of 31, with a null field
		// counting as 0, so objects that are equal share a hash code.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((coordinates == null) ? 0 : coordinates.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Geometry other = (Geometry) obj;
		// A null field matches only a null field; otherwise List.equals compares the coordinates
		// element by element, in order.
		if (coordinates == null) {
			if (other.coordinates != null)
				return false;
		} else if (!coordinates.equals(other.coordinates))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		return true;
	}

	public List<Double> getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(List<Double> coordinates) {
		this.coordinates = coordinates;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}

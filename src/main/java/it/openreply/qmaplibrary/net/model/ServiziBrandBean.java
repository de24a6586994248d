/*
 * Represents one brand entry of a service area's details, with type, name, image and an int code
 * read from "f_giove_clear". Equality and hashing look only at img. Two entries with the same
 * image but different names or types therefore count as equal, and a HashSet keeps just one of
 * them.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiziBrandBean implements Serializable {

	private static final long serialVersionUID = 3252863077966759237L;

	/**
	 * Jackson needs this no-argument constructor to create the bean before filling its fields.
	 */
	public ServiziBrandBean() {

	}

	/**
	 * Builds a fully populated entry in code without going through JSON.
	 */
	public ServiziBrandBean(String type, String name, String img, int gioveClearCode) {
		super();
		this.type = type;
		this.name = name;
		this.img = img;
		this.gioveClearCode = gioveClearCode;
	}

	@JsonProperty("type")
	private String type;

	@JsonProperty("name")
	private String name;

	@JsonProperty("img")
	private String img;

	/**
	 * The field-level annotation alone maps "f_giove_clear" here, since the getter and setter
	 * carry none.
	 */
	@JsonProperty("f_giove_clear")
	private int gioveClearCode;



	/**
	 * @return The type
	 */
	@JsonProperty("type")
	public String getType() {
		return type;
	}

	/**
	 * @param type The type
	 */
	@JsonProperty("type")
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return The name
	 */
	@JsonProperty("name")
	public String getName() {
		return name;
	}

	/**
	 * @param name The name
	 */
	@JsonProperty("name")
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return The img
	 */
	@JsonProperty("img")
	public String getImg() {
		return img;
	}

	/**
	 * @param img The img
	 */
	@JsonProperty("img")
	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * @return The gioveClearCode
	 */
	public int getGioveClearCode() {
		return gioveClearCode;
	}

	public void setGioveClearCode(int gioveClearCode) {
		this.gioveClearCode = gioveClearCode;
	}

	/**
	 * Uses only img, to stay consistent with equals. A null img gives 31 * 1 + 0 = 31, and any
	 * other img gives 31 + img.hashCode().
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((img == null) ? 0 : img.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact runtime classes, so a subclass instance never equals a ServiziBrandBean,
		// even with the same img.
		if (getClass() != obj.getClass())
			return false;
		ServiziBrandBean other = (ServiziBrandBean) obj;
		// A null img matches only another null img, and a non-null img matches by String.equals.
		if (img == null) {
			if (other.img != null)
				return false;
		} else if (!img.equals(other.img))
			return false;
		return true;
	}

}

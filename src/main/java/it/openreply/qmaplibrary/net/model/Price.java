/*
 * Jackson maps each JSON object with the keys type and price onto this bean and skips any other
 * key. Both values stay text, so a caller parses the price before doing arithmetic.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A fuel price: the fuel type (BENZINA, DIESEL, GPL) and the price as text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Price implements Serializable {

	private static final long serialVersionUID = 946178626L;

	@JsonProperty("type")
	private String type;

	@JsonProperty("price")
	private String price;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	@Override
	public String toString() {
		// Null fields print as the word null, e.g. Price{type=DIESEL, price=null}.
		return "Price{" + "type=" + type + ", price=" + price + "}";
	}
}

/*
 * Jackson turns one entry of the fuel price reply into this bean. The id names the service area,
 * and carburante holds the nested Carburante, whose prices list holds Price objects. Unknown keys
 * are skipped at both levels.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Fuel prices of one service area, in the fuel price reply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceAreaFuel implements Serializable {

	private static final long serialVersionUID = 6603018826411402571L;

	@JsonProperty("id")
	private String id;

	/**
	 * Null when the entry has no carburante key, so check it before calling getPrices.
	 */
	@JsonProperty("carburante")
	private Carburante carburante;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Carburante getCarburante() {
		return carburante;
	}

	public void setCarburante(Carburante carburante) {
		this.carburante = carburante;
	}

	@Override
	public String toString() {
		return "ServiceAreaFuel{id=" + id + ", carburante=" + carburante + "}";
	}

	/**
	 * The fuel block: its list of prices.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Carburante implements Serializable {

		private static final long serialVersionUID = -3119752660941840275L;

		/**
		 * Starts as an empty list, so a Carburante whose JSON lacks prices yields no entries
		 * instead of null. An explicit null in the JSON, or setPrices(null), still leaves it null.
		 */
		@JsonProperty("prices")
		private List<Price> prices = new ArrayList<>();

		public List<Price> getPrices() {
			return prices;
		}

		public void setPrices(List<Price> prices) {
			this.prices = prices;
		}

		@Override
		public String toString() {
			return "Carburante{prices=" + prices + "}";
		}
	}
}

/*
 * Models a motorway service area returned as a POI. It maps the server's snake_case keys onto
 * fields and overrides POI's identity and display methods. The id is auid, and the complex id
 * joins the POI type with auid. The title is the capitalized description, the subtitle is a fixed
 * Italian label, and the brand code serves as the POI type id.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.utils.POIDataUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceAreaBean extends POI {
	private static final long serialVersionUID = -388929367939094959L;

	/**
	 * Has no JsonProperty, so Jackson binds it by its own name "auid" through the getter and
	 * setter.
	 */
	private String auid;

	/**
	 * Kept as a raw int from "add_inf"; no meaning is assigned to its values here.
	 */
	@JsonProperty("add_inf")
	private int addInfFlag;

	@JsonProperty("f_price")
	private int priceFlag;

	@JsonProperty("brand_code")
	private String brandCode;

	@JsonProperty("brand_name")
	private String brandName;

	@JsonProperty("brand_url")
	private String brandUrl;

	@JsonProperty("info_url")
	private String infoUrl;

	@JsonProperty("price_url")
	private String priceUrl;

	@Override
	public String getId() {
		return getAuid();
	}

	/**
	 * Plain string concatenation, so a type "X" with auid "7" gives "X7", and a null part becomes
	 * the text "null" rather than failing.
	 */
	@Override
	public String getComplexId() {
		return getType() + getAuid();
	}

	@Override
	public String getTitle() {
		// The description comes from POI, and the casing is done by POIDataUtils.capitalize.
		return POIDataUtils.capitalize(getDescription());
	}

	@Override
	public String getSubTitle() {
		// Every service area gets the same subtitle, whatever its data.
		return "Area di servizio";
	}

	@Override
	public String getPOITypeId() {
		// The brand code doubles as the POI type id, so entries of the same brand share a type id.
		return this.getBrandCode();
	}

	public String getAuid() {
		return auid;
	}

	public void setAuid(String auid) {
		this.auid = auid;
	}

	public int getAddInfFlag() {
		return addInfFlag;
	}

	public void setAddInfFlag(int addInfFlag) {
		this.addInfFlag = addInfFlag;
	}

	public int getPriceFlag() {
		return priceFlag;
	}

	public void setPriceFlag(int priceFlag) {
		this.priceFlag = priceFlag;
	}

	public String getBrandCode() {
		return brandCode;
	}

	public void setBrandCode(String brandCode) {
		this.brandCode = brandCode;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrandUrl() {
		return brandUrl;
	}

	public void setBrandUrl(String brandUrl) {
		this.brandUrl = brandUrl;
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}

	public String getPriceUrl() {
		return priceUrl;
	}

	public void setPriceUrl(String priceUrl) {
		this.priceUrl = priceUrl;
	}

	/**
	 * Appends super.toString(), so POI's own fields follow the service-area fields in log output.
	 */
	@Override
	public String toString() {
		return "ServiceAreaBean{" + "auid='" + auid + '\'' + ", addInfFlag=" + addInfFlag + ", priceFlag=" + priceFlag +
				", brandCode='" + brandCode + '\'' + ", brandName='" + brandName + '\'' + ", brandUrl='" + brandUrl +
				'\'' + ", infoUrl='" + infoUrl + '\'' + ", priceUrl='" + priceUrl + '\'' + "} " + super.toString();
	}
}

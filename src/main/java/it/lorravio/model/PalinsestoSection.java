/*
 * One schedule section with a title, an image string and its list of items. Jackson binds it by
 * field-name keys, and unknown keys are ignored.
 */
package it.lorravio.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PalinsestoSection implements Serializable {

	private static final long serialVersionUID = -3968736928106978873L;
	
	private String sectionTitle;
	private String sectionImage;
	
	/**
	 * Null when the JSON omits items. Otherwise the order follows the JSON array.
	 */
	private List<PalinsestoSectionItem> items;
	
	public String getSectionTitle() {
		return sectionTitle;
	}
	
	public String getSectionImage() {
		return sectionImage;
	}
	
	public void setSectionTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}
	
	public void setSectionImage(String sectionImage) {
		this.sectionImage = sectionImage;
	}
	
	public List<PalinsestoSectionItem> getItems() {
		return items;
	}
	
	public void setItems(List<PalinsestoSectionItem> items) {
		this.items = items;
	}
	
	
	
}

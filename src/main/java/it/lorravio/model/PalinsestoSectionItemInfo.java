/*
 * Leaf of the schedule tree, holding a subtitle and two text strings for one item. Jackson
 * populates it through its setters, and any key left out of the JSON stays null.
 */
package it.lorravio.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PalinsestoSectionItemInfo implements Serializable {

	private static final long serialVersionUID = -3968736928106978873L;
	
	private String itemSubtitle;
	private String itemText;
	/**
	 * Independent of itemText, so either one may be null while the other is set.
	 */
	private String itemText2;
	
	public String getItemSubtitle() {
		return itemSubtitle;
	}
	
	public String getItemText() {
		return itemText;
	}
	
	public void setItemSubtitle(String itemSubtitle) {
		this.itemSubtitle = itemSubtitle;
	}
	
	public void setItemText(String itemText) {
		this.itemText = itemText;
	}

	public String getItemText2() {
		return itemText2;
	}

	public void setItemText2(String itemText2) {
		this.itemText2 = itemText2;
	}

}

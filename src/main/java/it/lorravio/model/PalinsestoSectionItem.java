/*
 * A schedule entry within a section, holding its title, a style string and the info entries listed
 * under it. Jackson maps it with unknown keys ignored.
 */
package it.lorravio.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PalinsestoSectionItem implements Serializable {

	private static final long serialVersionUID = -3968736928106978873L;
	
	private String itemTitle;
	private String style;
	
	/**
	 * Null if absent from the JSON. Each element carries a subtitle and two text strings.
	 */
	private List<PalinsestoSectionItemInfo> itemInfos;
	
	public String getItemTitle() {
		return itemTitle;
	}
	
	public String getStyle() {
		return style;
	}
	
	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}
	
	public void setStyle(String style) {
		this.style = style;
	}
	
	public List<PalinsestoSectionItemInfo> getItemInfos() {
		return itemInfos;
	}
	
	public void setItemInfos(List<PalinsestoSectionItemInfo> itemInfos) {
		this.itemInfos = itemInfos;
	}
	
	
}

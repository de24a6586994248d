/*
 * Schedule body bound by Jackson from JSON keys that match the field names. It holds a main title,
 * a subtitle and footer text, plus an ordered list of sections, each of which holds items with
 * their own info entries. It is reached through PalinsestoRoot, and keys without a matching
 * property are ignored.
 */
package it.lorravio.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Palinsesto implements Serializable {

	private static final long serialVersionUID = -3968736928106978873L;
	
	private String mainTitle;
	private String mainSubtitle;
	private String infoFooter;
	/**
	 * Null, not empty, when the JSON has no sections key, so callers must check for null before
	 * iterating.
	 */
	private List<PalinsestoSection> sections;
	
	public String getMainTitle() {
		return mainTitle;
	}
	
	public String getMainSubtitle() {
		return mainSubtitle;
	}
	
	public String getInfoFooter() {
		return infoFooter;
	}
	
	public void setMainTitle(String mainTitle) {
		this.mainTitle = mainTitle;
	}
	
	public void setMainSubtitle(String mainSubtitle) {
		this.mainSubtitle = mainSubtitle;
	}
	
	public void setInfoFooter(String infoFooter) {
		this.infoFooter = infoFooter;
	}
	
	public List<PalinsestoSection> getSections() {
		return sections;
	}
	
	public void setSections(List<PalinsestoSection> sections) {
		this.sections = sections;
	}

	@Override
	public String toString() {
		return "Palinsesto{" +
				"mainTitle='" + mainTitle + '\'' +
				", mainSubtitle='" + mainSubtitle + '\'' +
				", infoFooter='" + infoFooter + '\'' +
				", sections=" + sections +
				'}';
	}
}

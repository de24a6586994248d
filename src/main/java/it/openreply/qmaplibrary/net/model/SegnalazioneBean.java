/*
 * Jackson fills title from the JSON key of the same name and drops every other key, so a notice
 * carries only its title text.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A notice shown in a service area's detail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SegnalazioneBean implements Serializable {

	private static final long serialVersionUID = 23535247L;

	@JsonProperty("title")
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "SegnalazioneBean{" + "title=" + title + "}";
	}
}

/*
 * Jackson maps the detail reply key by key into this bean and skips any key not declared here.
 * Nothing in the bean ties type to whether images or video is filled, so a viewer checks each for
 * null before using it.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Detail of a webcam: a list of frames shown in turn every delay milliseconds, or a video with its placeholder image. The response is "ok" when the detail exists.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WebcamDetail implements Serializable {

	private static final long serialVersionUID = 1270441761L;

	@JsonProperty("response")
	private String response;

	@JsonProperty("type")
	private String type;

	/**
	 * Null, not empty, when the reply has no images key.
	 */
	@JsonProperty("images")
	private List<String> images;

	/**
	 * A primitive int, so a reply without delay leaves 0 rather than null. Guard against 0 before
	 * using it as a frame interval.
	 */
	@JsonProperty("delay")
	private int delay;

	@JsonProperty("video")
	private String video;

	/**
	 * Only meaningful together with video; it stays null for an image detail.
	 */
	@JsonProperty("placeholderVideo")
	private String placeholderVideo;

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getPlaceholderVideo() {
		return placeholderVideo;
	}

	public void setPlaceholderVideo(String placeholderVideo) {
		this.placeholderVideo = placeholderVideo;
	}

	@Override
	public String toString() {
		// Null fields print as the word null and the images list prints through List.toString.
		return "WebcamDetail{" + "response=" + response + ", type=" + type + ", images=" + images + ", delay=" + delay + ", video=" + video + ", placeholderVideo=" + placeholderVideo + "}";
	}
}

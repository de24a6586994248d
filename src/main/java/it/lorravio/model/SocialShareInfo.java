package it.lorravio.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Answer of the social-share service (poi.php, position.php): a status and the title, description
 * and link to share.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialShareInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@JsonProperty("status")
	private String status;
	@JsonProperty("response")
	private Response response;

	public String getStatus() {
		return status;
	}

	public Response getResponse() {
		return response;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Response implements Serializable {

		private static final long serialVersionUID = 1L;

		@JsonProperty("title")
		private String title;
		@JsonProperty("descr")
		private String descr;
		@JsonProperty("link")
		private String link;

		public String getTitle() {
			return title;
		}

		public String getDescr() {
			return descr;
		}

		public String getLink() {
			return link;
		}
	}
}

package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Common part of the path replies (create, load, save, delete): the status code, its message and
 * the path id. Field names are the JSON keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RouteResponse implements Serializable {

	private static final long serialVersionUID = 4021655093325447170L;

	private int status;
	private String status_message;
	private String path_id;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatus_message() {
		return status_message;
	}

	public void setStatus_message(String status_message) {
		this.status_message = status_message;
	}

	public String getPath_id() {
		return path_id;
	}

	public void setPath_id(String path_id) {
		this.path_id = path_id;
	}
}

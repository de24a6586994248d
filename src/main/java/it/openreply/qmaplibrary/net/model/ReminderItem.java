package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

/**
 * Request body of the reminder add, update and delete calls: the push token with the reminder to
 * add, the date key of the reminder to update, or the reminders to delete. Unset fields are left
 * out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ReminderItem implements Serializable {

	private static final long serialVersionUID = 2318113052434176608L;

	private String token;
	private Reminder reminder;
	private String keyDate;
	private List<Reminder> pathList;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Reminder getReminder() {
		return reminder;
	}

	public void setReminder(Reminder reminder) {
		this.reminder = reminder;
	}

	public String getKeyDate() {
		return keyDate;
	}

	public void setKeyDate(String keyDate) {
		this.keyDate = keyDate;
	}

	public List<Reminder> getPathList() {
		return pathList;
	}

	public void setPathList(List<Reminder> pathList) {
		this.pathList = pathList;
	}
}

/*
 * A serializable holder that pairs a token, a device type and an app code with a list of Reminder
 * objects. It has only a no-argument constructor and plain accessors, and the reminders list stays
 * null until setReminders is called.
 */
package it.openreply.qmaplibrary.net.model;

import java.io.Serializable;
import java.util.List;

public class ReminderList implements Serializable {

	private static final long serialVersionUID = 1820799580870940457L;
	private String token;
	private String dev_type;
	private String app_code;

	private List<Reminder> reminders;

	public ReminderList() {
	}

	public String getToken() {
		return token;
	}

	public List<Reminder> getReminders() {
		return reminders;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setReminders(List<Reminder> reminders) {
		this.reminders = reminders;
	}

	public String getDev_type() {
		return dev_type;
	}

	public void setDev_type(String dev_type) {
		this.dev_type = dev_type;
	}

	public String getApp_code() {
		return app_code;
	}

	public void setApp_code(String app_code) {
		this.app_code = app_code;
	}

}

package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A reminder (alarm) of a saved path. The date is UTC text "yyyy-MM-dd HH:mm:ss"; with recurring
 * days (Calendar day numbers) only its time of day counts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Reminder implements Serializable {

	private static final long serialVersionUID = -4479106913893624811L;

	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private String pathId;
	private String date;
	private List<Integer> recurringDays;

	public String getPathId() {
		return pathId;
	}

	public void setPathId(String pathId) {
		this.pathId = pathId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<Integer> getRecurringDays() {
		return recurringDays;
	}

	public void setRecurringDays(List<Integer> recurringDays) {
		this.recurringDays = recurringDays;
	}

	/**
	 * The UTC date as a Date (shown in local time by a local formatter); null when the date is
	 * missing or not in DATE_FORMAT.
	 */
	@JsonIgnore
	public Date getParsedDate() {
		if (date == null) {
			return null;
		}
		SimpleDateFormat utc = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return utc.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return "Reminder{pathId='" + pathId + "', date='" + date + "', recurringDays=" + recurringDays + "}";
	}
}

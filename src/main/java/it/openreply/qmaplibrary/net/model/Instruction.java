/*
 * Serializable route step with a name, length (raw and with unit), direction, drive direction
 * code, position, time and azimuth. The static getDriveDirectionString turns a drive direction
 * code into an Italian instruction phrase, handling roundabout codes of the form "11-n" before
 * plain numeric codes.
 */
package it.openreply.qmaplibrary.net.model;

import it.openreply.qmaplibrary.utils.Utils;

import java.io.Serializable;

public class Instruction implements Serializable {

	private static final long	serialVersionUID	= -2634998242162631609L;

	private String				name;

	private String				length_with_unit;

	private String				direction;

	private String				drive_direction;

	private int					length;

	private int					position;

	private int					time;

	private double				azimut;

	public String getDrive_direction() {
		return drive_direction;
	}

	public String getName() {
		return name;
	}

	public String getLength_with_unit() {
		return length_with_unit;
	}

	public String getDirection() {
		return direction;
	}

	public int getLength() {
		return length;
	}

	public int getPosition() {
		return position;
	}

	public int getTime() {
		return time;
	}

	public double getAzimut() {
		return azimut;
	}

	public void setDrive_direction(String drive_direction) {
		this.drive_direction = drive_direction;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLength_with_unit(String length_with_unit) {
		this.length_with_unit = length_with_unit;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setAzimut(double azimut) {
		this.azimut = azimut;
	}

	/**
	 * Returns empty for null, empty, non-integer or unlisted codes, so callers always get a
	 * non-null string.
	 */
	public static String getDriveDirectionString(String driveDirection) {
		String instruction = "";

		if (driveDirection == null || driveDirection.isEmpty()) {
			return instruction;
		}

		// Roundabout codes look like "11-<exit number>"
		if (driveDirection.startsWith("11")) {
			// E.g. "11-3" splits into "11" and "3" and gives "...all'uscita 3"; plain "11" has no
			// exit part, falls through to the switch, matches no case and returns empty.
			String driveDirectionParams[] = driveDirection.split("-");
			if (driveDirectionParams.length > 1) {
				instruction = "Immettersi nella rotatoria e uscire all'uscita " + driveDirectionParams[1];
				return instruction;
			}
		}

		// Check if is integer
		if (!Utils.isInteger(driveDirection)) {
			return instruction;
		}

		int driveDirectionCode = Integer.parseInt(driveDirection);

		// Codes 11 and 14, negative codes and codes above 15 match no case and leave the
		// instruction empty.
		switch (driveDirectionCode) {
		case 1:
			instruction = "Continuare";
			break;
		case 2:
			instruction = "Girare leggermente a destra";
			break;
		case 3:
			instruction = "Girare a destra";
			break;
		case 4:
			instruction = "Girare decisamente a destra";
			break;
		case 5:
			instruction = "Fare inversione a U";
			break;
		case 6:
			instruction = "Girare decisamente a sinistra";
			break;
		case 7:
			instruction = "Girare a sinistra";
			break;
		case 8:
			instruction = "Girare leggermente a sinistra";
			break;
		case 9:
			instruction = "Raggiunta tappa";
			break;
		case 10:
			// Ends with a colon and a space, so appending a place name gives e.g. "Partenza da:
			// Roma".
			instruction = "Partenza da: ";
			break;
		case 12:
			instruction = "Lasciare la rotatoria";
			break;
		case 13:
			instruction = "Restare nella rotatoria";
			break;
		case 15:
			instruction = "Raggiunta destinazione";
			break;
		case 0:
			instruction = "Nessuna Istruzione";
			break;
		}

		return instruction;
	}
}

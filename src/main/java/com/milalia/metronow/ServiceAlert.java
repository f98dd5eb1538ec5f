package com.milalia.metronow;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a Metro service alert.
 */
public class ServiceAlert {

	// Keys for JSON retrieval
	private final String dateUpdatedKey = "DateUpdated", descriptionKey = "Description", incidentIdKey = "IncidentID",
			incidentTypeKey = "IncidentType", linesAffectedKey = "LinesAffected",
			lineCodes[] = {"RD", "OR", "YL", "GR", "SV", "BL"},
			lineNames[] = {"Red", "Orange", "Yellow", "Green", "Silver", "Blue"};
	private String description, incidentId, incidentType, dateUpdated, linesAffected, affectedLines[];

	/**
	 * affectedLines stays null with this constructor, so affectsLine always returns false for such
	 * an alert.
	 */
	public ServiceAlert(String type, String desc, String updated, String lines) {
		incidentType = type;
		dateUpdated = updated;
		description = desc;
		linesAffected = lines;
	}

	/**
	 * Makes a ServiceAlert from a JSONObject.
	 * @param incidentsObject The JSONObject containing the incident information.
	 * @throws JSONException Thrown if unable to retrieve necessary information from the JSONObject.
	 */
	public ServiceAlert(JSONObject incidentsObject) throws JSONException {
		dateUpdated = incidentsObject.getString(dateUpdatedKey);
		description = incidentsObject.getString(descriptionKey);
		incidentId = incidentsObject.getString(incidentIdKey);
		incidentType = incidentsObject.getString(incidentTypeKey);
		linesAffected = incidentsObject.getString(linesAffectedKey);
		// Lines are separated by "; ", and the last piece is cut to two characters. For example,
		// "RD; BL;" gives ["RD", "BL"]. A last piece shorter than two characters throws
		// StringIndexOutOfBoundsException.
		affectedLines = linesAffected.split("; ");
		int affectedLinesLength = affectedLines.length;
		if (affectedLinesLength > 0)
			affectedLines[affectedLinesLength - 1] = affectedLines[affectedLinesLength - 1].substring(0, 2);
	}

	/**
	 * Unknown codes are returned unchanged.
	 */
	private String lineCodeToName(String line) {
		for (int i = 0; i < lineCodes.length; i++)
			if (lineCodes[i].equals(line))
				return lineNames[i];
		return line;
	}

	public String getDescription() { return description; }

	/**
	 * Returns the text describing when the ServiceAlert was last updated.
	 * @param c A Context for the user's time format.
	 * @return The text describing when the ServiceAlert was last updated.
	 */
	public String getUpdatedText(Context c) {
		String textString = "";
		if (dateUpdated == null) return textString;
		textString = "Updated ";
		// The timestamp carries no zone, so it is parsed in the device's default zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Calendar updatedCalendar = Calendar.getInstance();

		try {
			Date updatedDate = formatter.parse(dateUpdated);
			updatedCalendar.setTime(updatedDate);
			textString = "Updated ".concat(DateFormat.getTimeFormat(c).format(updatedDate));
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getTimeZone("US/Eastern"));
			int calendarWeekday=calendar.get(Calendar.DAY_OF_WEEK), updatedWeekday=updatedCalendar.get(Calendar.DAY_OF_WEEK);
			// Only weekday numbers (Sunday 1 to Saturday 7) are compared. If today is Sunday, 7 is
			// added: an alert updated Saturday gives 1 - 7 + 7 = 1, so it shows "yesterday".
			int daysDiff = calendarWeekday - updatedWeekday;
			if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) daysDiff += 7;
			if (daysDiff == 0 || daysDiff == 7)
				return textString;
			else if (daysDiff == 1)
				textString = textString.concat(" yesterday");
			else {
				// Otherwise the US English weekday is appended, e.g. "Updated 3:15 PM Friday".
				textString = textString.concat(" ");
				textString = textString.concat(updatedCalendar.getDisplayName(Calendar.DAY_OF_WEEK,
						Calendar.LONG, Locale.US));
			}
			return textString;
		} catch(ParseException e) { e.printStackTrace(); }
		return textString;
	}

	/**
	 * Determines whether the alert affects the given line.
	 * @param lineCode The chosen line as a String of its code (e.g. "RD" for Red).
	 * @return Whether or not the alert affects the given line.
	 */
	public boolean affectsLine(String lineCode) {
		if (affectedLines == null || affectedLines.length == 0)
			return false;
		for (String affectedLine : affectedLines)
			if (affectedLine.equals(lineCode))
				return true;
		return false;
	}

	public String getIncidentId() { return incidentId; }

	public String getIncidentType() { return incidentType; }

	public String[] getAffectedLines() { return affectedLines; }

	/**
	 * Gets text of the form "the Red and Blue Lines" describing which lines the alert affects.
	 * @return The aforementioned description of which lines the alert affects.
	 */
	public String getLinesText() {
		String textString = "";
		if (affectedLines.length == 1) {
			textString = textString.concat("the ");
			textString = textString.concat(lineCodeToName(affectedLines[0]));
			textString = textString.concat(" Line");
			return textString;
		}
		for (int i = 0; i < affectedLines.length; i++) {
			if (i == affectedLines.length - 1)
				textString = textString.concat(" and ");
			textString = textString.concat(lineCodeToName(affectedLines[i]));
			if (i < affectedLines.length - 2)
				textString = textString.concat(", ");
			else if (i == affectedLines.length - 1)
				textString = textString.concat(" Lines");
		}
		return textString;
	}
}

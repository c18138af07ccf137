/* Stand-in for the ENOVIA API class com.matrixone.apps.domain.util.eMatrixDateFormat, written for this project from its callers. */
package com.matrixone.apps.domain.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

import stubs.enovia.Select;

/** The server's date format (the one matrix.util.DateFormatUtil gives) and client time-zone display. */
public class eMatrixDateFormat {

	private static final String INPUT_FORMAT = Select.DATE_FORMAT;

	public static String getInputDateFormat() {
		return INPUT_FORMAT;
	}

	/** The date in the server's format (in the server's time zone); null where it is not a date. */
	public static Date getJavaDate(String date) {
		return date == null ? null : Select.parseDate(date.trim());
	}

	/** The date (server's format and time zone) as the client sees it, clientOffset hours from GMT. */
	public static String getFormattedDisplayDateTime(String date, double clientOffset, Locale locale)
			throws FrameworkException {
		Date d = getJavaDate(date);
		if (d == null) {
			throw new FrameworkException("'" + date + "' is not a date in the format " + INPUT_FORMAT);
		}
		SimpleDateFormat client = new SimpleDateFormat(INPUT_FORMAT, Locale.US);
		client.setTimeZone(new SimpleTimeZone((int) Math.round(clientOffset * 3600000), "client"));
		return client.format(d);
	}
}

/*
 * Converts between Date values and ISO 8601 style text with a zone offset, using SimpleDateFormat
 * for output and Joda-Time for parsing input.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.business;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.Instant;

public class DateFormatter {
	
	private static final String kDateTimeFormat = "yyyy-MM-dd'T'HH:mm:ssXXX";
	
	public static String formatDateOutput(Date dateTime) {
		if (dateTime == null) 
			return null;
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe; the
		// XXX pattern renders the offset as, for example, +02:00, or Z at UTC.
		SimpleDateFormat sdf = new SimpleDateFormat(kDateTimeFormat);
		return sdf.format(dateTime);
	}
	
	// Appends the local time zone offset to an already formatted date string.
	public static String formatDateOutput(String dateTime) {
		if (dateTime == null || dateTime.isEmpty())
			return "";
		SimpleDateFormat sdfTimeZone = new SimpleDateFormat("XXX");
		String timeZone = sdfTimeZone.format(new Date());
		return dateTime + timeZone;
	}
	
	public static Date parseDateInput(String dateTimeString) {
		return Instant.parse(dateTimeString).toDate();
	}
}

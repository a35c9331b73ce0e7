// Stand-in for the maker's utility library: COM.elrolix.utility.ds.FormattedDate.
package COM.elrolix.utility.ds;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as the REST API writes them: ISO-8601 with the zone offset, e.g.
 * "2024-05-01T10:15:30+02:00" ("Z" for UTC).
 */
public final class FormattedDate {

	private FormattedDate() {
	}

	/** The date as text; null for null. */
	public static String formatDateOutput(Date date) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(date);
	}
}

/*
 * Holds a count of seconds parsed from text; non-numeric text throws NumberFormatException.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core.beans;

import COM.elrolix.web.marshaling.annotation.Hide;

@Hide
public class Interval {
	public final long seconds;

	public Interval (String s) {
		seconds = Long.parseLong(s);
	}
}

// Stands in for the core server scheduler's cron expressions: reads one and finds its next time.
package COM.elrolix.fmeserver.standin.schedule;

import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A cron expression: six or seven fields as in Quartz (second minute hour day-of-month month
 * day-of-week [year], days of the week 1-7 from Sunday) or five as in Unix (minute hour
 * day-of-month month day-of-week, days 0-7 with 0 and 7 Sunday). A field is *, ?, a value, a
 * range a-b, a step x/n, or a list of those separated by commas; months and days may be named
 * (JAN, MON). When both day fields are restricted a day matching either counts. Times are local.
 */
final class StandInCron {
	private static final String[] kMonths = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };
	private static final String[] kDays = { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };

	private final BitSet seconds_;
	private final BitSet minutes_;
	private final BitSet hours_;
	private final BitSet daysOfMonth_;
	private final BitSet months_;
	private final BitSet daysOfWeek_;
	private final BitSet years_;
	private final boolean anyDayOfMonth_;
	private final boolean anyDayOfWeek_;

	private StandInCron(String[] f, boolean quartz) {
		int i = 0;
		seconds_ = quartz ? field(f[i++], 0, 59, null, 0) : single(0);
		minutes_ = field(f[i++], 0, 59, null, 0);
		hours_ = field(f[i++], 0, 23, null, 0);
		anyDayOfMonth_ = any(f[i]);
		daysOfMonth_ = field(f[i++], 1, 31, null, 0);
		months_ = field(f[i++], 1, 12, kMonths, 1);
		anyDayOfWeek_ = any(f[i]);
		BitSet days = quartz ? field(f[i++], 1, 7, kDays, 1) : field(f[i++], 0, 7, kDays, 0);
		daysOfWeek_ = new BitSet();
		for (int d = days.nextSetBit(0); d >= 0; d = days.nextSetBit(d + 1)) {
			daysOfWeek_.set(quartz ? d : (d % 7) + 1);
		}
		years_ = quartz && f.length == 7 ? field(f[6], 1970, 2199, null, 0) : null;
	}

	/** The expression read; IllegalArgumentException when it is not one. */
	static StandInCron parse(String expression) {
		if (expression == null) {
			throw new IllegalArgumentException("No cron expression");
		}
		String[] fields = expression.trim().toUpperCase(Locale.ROOT).split("\\s+");
		if (fields.length < 5 || fields.length > 7) {
			throw new IllegalArgumentException("A cron expression has 5, 6 or 7 fields: " + expression);
		}
		return new StandInCron(fields, fields.length > 5);
	}

	private static boolean any(String field) {
		return "*".equals(field) || "?".equals(field);
	}

	private static BitSet single(int value) {
		BitSet set = new BitSet();
		set.set(value);
		return set;
	}

	private static BitSet field(String text, int min, int max, String[] names, int firstName) {
		BitSet set = new BitSet();
		for (String part : text.split(",")) {
			int step = 1;
			int slash = part.indexOf('/');
			if (slash >= 0) {
				step = Integer.parseInt(part.substring(slash + 1));
				part = part.substring(0, slash);
				if (step <= 0) {
					throw new IllegalArgumentException("A cron step must be positive: " + text);
				}
			}
			int from;
			int to;
			if ("*".equals(part) || "?".equals(part)) {
				from = min;
				to = max;
			} else {
				int dash = part.indexOf('-', 1);
				from = value(dash < 0 ? part : part.substring(0, dash), names, firstName);
				to = dash < 0 ? (slash >= 0 ? max : from) : value(part.substring(dash + 1), names, firstName);
			}
			if (from < min || to > max || from > to) {
				throw new IllegalArgumentException("A cron field is out of range: " + text);
			}
			for (int v = from; v <= to; v += step) {
				set.set(v);
			}
		}
		return set;
	}

	/**
	 * Only names and plain numbers are read here. So the special characters L, W and #, which
	 * Quartz accepts in the day fields, raise IllegalArgumentException in this stub.
	 */
	private static int value(String text, String[] names, int firstName) {
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(text)) {
					return i + firstName;
				}
			}
		}
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Not a cron value: " + text);
		}
	}

	private boolean dayMatches(Calendar c) {
		boolean dom = daysOfMonth_.get(c.get(Calendar.DAY_OF_MONTH));
		boolean dow = daysOfWeek_.get(c.get(Calendar.DAY_OF_WEEK));
		// Quartz rejects any expression unless exactly one of the two day fields is ?. This stub
		// accepts every pair: when either field is * or ?, a day must match both, and otherwise a
		// day may match either.
		if (anyDayOfMonth_ || anyDayOfWeek_) {
			return dom && dow;
		}
		return dom || dow;
	}

	/** The first time after the given one that the expression names, or null (none within 5 years). */
	Date next(Date after) {
		Calendar c = Calendar.getInstance();
		c.setTime(after);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.SECOND, 1);
		Calendar limit = (Calendar) c.clone();
		limit.add(Calendar.YEAR, 5);
		while (c.before(limit)) {
			if (years_ != null && !years_.get(c.get(Calendar.YEAR))) {
				c.add(Calendar.YEAR, 1);
				c.set(Calendar.MONTH, 0);
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
			} else if (!months_.get(c.get(Calendar.MONTH) + 1)) {
				c.add(Calendar.MONTH, 1);
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
			} else if (!dayMatches(c)) {
				c.add(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
			} else if (!hours_.get(c.get(Calendar.HOUR_OF_DAY))) {
				c.add(Calendar.HOUR_OF_DAY, 1);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
			} else if (!minutes_.get(c.get(Calendar.MINUTE))) {
				c.add(Calendar.MINUTE, 1);
				c.set(Calendar.SECOND, 0);
			} else if (!seconds_.get(c.get(Calendar.SECOND))) {
				c.add(Calendar.SECOND, 1);
			} else {
				return c.getTime();
			}
		}
		return null;
	}
}

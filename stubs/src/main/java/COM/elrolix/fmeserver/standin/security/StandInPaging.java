// Stands in for the core server's list directives: pages ("<KIND>_LIMIT" = "offset count") and simple filters of every list call.
package COM.elrolix.fmeserver.standin.security;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The directives of list calls: a page is asked for with a directive whose name ends in "LIMIT"
 * (REPOSITORY_LIMIT, JOB_LIMIT, USERTOKEN_LIMIT, ...) holding "offset count"; a negative count
 * means all that follow the offset.
 */
public final class StandInPaging {
	private StandInPaging() {
	}

	/** The directive's value, or null when the map is null or lacks it. */
	public static String get(Map<String, String> directives, String name) {
		return directives == null ? null : directives.get(name);
	}

	/** The page of the list that the first "...LIMIT" directive asks for; the whole list without one. */
	public static <T> ArrayList<T> page(List<T> items, Map<String, String> directives) {
		String limit = null;
		if (directives != null) {
			for (Map.Entry<String, String> e : directives.entrySet()) {
				if (e.getKey() != null && e.getKey().endsWith("LIMIT") && e.getValue() != null) {
					limit = e.getValue();
					break;
				}
			}
		}
		return page(items, limit);
	}

	/** The page "offset count" of the list; null or unreadable text gives the whole list. */
	public static <T> ArrayList<T> page(List<T> items, String limit) {
		if (limit == null || limit.trim().isEmpty()) {
			return new ArrayList<T>(items);
		}
		String[] parts = limit.trim().split("\\s+");
		try {
			int offset = Integer.parseInt(parts[0]);
			int count = parts.length > 1 ? Integer.parseInt(parts[1]) : -1;
			return page(items, offset, count);
		} catch (NumberFormatException e) {
			return new ArrayList<T>(items);
		}
	}

	/** The items from offset on, at most count of them (all when count is negative). */
	public static <T> ArrayList<T> page(List<T> items, int offset, int count) {
		int from = Math.max(0, Math.min(offset, items.size()));
		int to = count < 0 ? items.size() : (int) Math.min((long) from + count, items.size());
		return new ArrayList<T>(items.subList(from, to));
	}
}

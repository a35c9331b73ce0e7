/*
 * Keeps one shared instance per ServletContext as a context attribute, holding fixed bounds for a
 * time to live: 100 ms at the least, and 1800000 ms (30 minutes) at the most.
 */
package COM.elrolix.web.upload.temp;

import javax.servlet.ServletContext;

/**
 * The bounds of the time to live (milliseconds) a temporary file may be given in a web
 * application.
 */
public class TTLConfiguration {

	private static final String kAttribute = TTLConfiguration.class.getName();

	/** Shortest time to live. */
	public final Long ttl0 = Long.valueOf(100L);
	/** Longest time to live, also given to files stored without one. */
	public final Long ttlN = Long.valueOf(1800000L);

	private TTLConfiguration() {
	}

	public static TTLConfiguration getInstance(ServletContext ctx) {
		// Locking on the context means that two first callers at the same time get the same
		// instance.
		synchronized (ctx) {
			TTLConfiguration conf = (TTLConfiguration) ctx.getAttribute(kAttribute);
			if (conf == null) {
				conf = new TTLConfiguration();
				ctx.setAttribute(kAttribute, conf);
			}
			return conf;
		}
	}
}

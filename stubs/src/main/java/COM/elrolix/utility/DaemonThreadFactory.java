// Stand-in for the maker's utility library: COM.elrolix.utility.DaemonThreadFactory.
package COM.elrolix.utility;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Makes daemon threads, named with a prefix and a running number ("prefix-1", ...). */
public final class DaemonThreadFactory implements ThreadFactory {

	private final String prefix_;
	private final AtomicInteger number_ = new AtomicInteger();

	private DaemonThreadFactory(String prefix) {
		prefix_ = prefix;
	}

	/** A factory whose threads are named {@code prefix} followed by a number. */
	public static ThreadFactory createWithPrefix(String prefix) {
		return new DaemonThreadFactory(prefix);
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r, prefix_ + number_.incrementAndGet());
		t.setDaemon(true);
		return t;
	}
}

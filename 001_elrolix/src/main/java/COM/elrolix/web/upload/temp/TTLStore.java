package COM.elrolix.web.upload.temp;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;

/**
 * The temporary stores whose files live for a given time: one store per web application and
 * owner (user or token), kept for the life of the program. Each file is deleted when its time to
 * live has passed; until then its URI resolves through its owner's store.
 */
public final class TTLStore {

	private static final Map<String, TemporaryStorageManager<Long>> stores_ = new ConcurrentHashMap<String, TemporaryStorageManager<Long>>();

	private static ScheduledExecutorService reaper_;

	private TTLStore() {
	}

	/**
	 * The store of the owner in the web application.
	 */
	public static TemporaryStorageManager<Long> acquireInstance(ServletContext ctx, String sOwner) {
		String sContext = ctx.getContextPath();
		String sKey = sContext + '\u0000' + sOwner;
		TemporaryStorageManager<Long> store = stores_.get(sKey);
		if (store == null) {
			synchronized (stores_) {
				store = stores_.get(sKey);
				if (store == null) {
					store = new Manager(new Factory(TTLConfiguration.getInstance(ctx)), sContext, sOwner);
					stores_.put(sKey, store);
				}
			}
		}
		return store;
	}

	private static synchronized ScheduledExecutorService reaper() {
		if (reaper_ == null) {
			reaper_ = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "TTLStore reaper");
					t.setDaemon(true);
					return t;
				}
			});
		}
		return reaper_;
	}

	/** Makes TTL resources; a resource made without a time to live gets the longest allowed. */
	private static final class Factory implements IFactory<Long> {
		private final TTLConfiguration conf_;

		Factory(TTLConfiguration conf) {
			conf_ = conf;
		}

		@Override
		public UniqueResource<Long> createUniqueResource(StorageNamespace<Long> namespace, String sName, long nID, Long nTTL) {
			return new TTLUniqueResource(namespace, sName, nID, nTTL == null ? conf_.ttlN : nTTL);
		}

		@Override
		public StorageNamespace<Long> createStorageNamespace(TemporaryStorageManager<Long> manager, String sName)
				throws IOException {
			return new StorageNamespace<Long>(manager, sName);
		}
	}

	/** Disposes of each resource when its time to live has passed. */
	private static final class Manager extends TemporaryStorageManager<Long> {
		Manager(Factory factory, String sContextName, String sID) {
			super(factory, sContextName, sID);
		}

		@Override
		protected void created(final UniqueResource<Long> resource) {
			final TTLUniqueResource ttl = (TTLUniqueResource) resource;
			long nDelay = Math.max(0L, ttl.expiresAt() - System.currentTimeMillis());
			reaper().schedule(new Runnable() {
				@Override
				public void run() {
					disposeOf(ttl);
				}
			}, nDelay, TimeUnit.MILLISECONDS);
		}
	}
}

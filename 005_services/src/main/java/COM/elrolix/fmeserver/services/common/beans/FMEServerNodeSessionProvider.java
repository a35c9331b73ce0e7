/*
 * Runs caller-supplied work on a session to a named node host, with one connection pool per host
 * kept in a concurrent map. Each use of a host pushes its pool's expiry an hour ahead. A single
 * scheduled thread sweeps the map hourly, drops pools past expiry and stops their cleanup threads,
 * so an idle pool lasts one to two hours. Checked FMEServerException is rethrown unchecked.
 */
package COM.elrolix.fmeserver.services.common.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerRuntimeException;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.management.distributed.FMEServerNodeSessionConnectionPool;
import COM.elrolix.fmeserver.api.management.distributed.IFMEServerNodeSession;
import COM.elrolix.fmeserver.common.beans.ApplicationConfig;
import COM.elrolix.utility.DaemonThreadFactory;
import COM.elrolix.utility.MessageLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FMEServerNodeSessionProvider extends BaseSessionProvider {
  private final MessageLogger logger_;
  private final Map<String, FMEServerNodeSessionConnectionPoolWithExpiry> pools_ =
      new ConcurrentHashMap<>();
  /**
   * One hour, 60 × 60 × 1000 = 3,600,000 ms, used both as the pool lifetime and as the sweep
   * period.
   */
  private static final int kExpiryInMilliseconds = 60 * 60 * 1000;
  private final ScheduledExecutorService executor_ =
      Executors.newSingleThreadScheduledExecutor(
          DaemonThreadFactory.createWithPrefix("node-session-cleanup-"));

  public FMEServerNodeSessionProvider(ApplicationConfig config, MessageLogger logger) {
    super(config);
    logger_ = logger;
    // The first sweep runs one hour after construction, then once every hour.
    executor_.scheduleAtFixedRate(
        this::cleanup, kExpiryInMilliseconds, kExpiryInMilliseconds, TimeUnit.MILLISECONDS);
  }

  private static class FMEServerNodeSessionConnectionPoolWithExpiry {
    FMEServerNodeSessionConnectionPool pool;

    /**
     * Absolute epoch-millisecond time after which a sweep removes the pool; getPool rewrites it on
     * every use.
     */
    long expiry;

    FMEServerNodeSessionConnectionPoolWithExpiry(
        FMEServerNodeSessionConnectionPool pool, long expiry) {
      this.pool = pool;
      this.expiry = expiry;
    }
  }

  private void cleanup() {
    final long now = System.currentTimeMillis();
    final Iterator<String> i = pools_.keySet().iterator();
    while (i.hasNext()) {
      final String key = i.next();
      final FMEServerNodeSessionConnectionPoolWithExpiry poolWithExpiry = pools_.get(key);
      final FMEServerNodeSessionConnectionPool pool = poolWithExpiry.pool;
      final long expiry = poolWithExpiry.expiry;
      // A pool whose expiry is still ahead stays. For example, last use at 0:30 sets expiry to
      // 1:30, so the 1:00 sweep keeps the pool and the 2:00 sweep removes it.
      if (expiry > now) {
        continue;
      }
      // The entry leaves the map through the iterator before the pool's own cleanup thread is
      // stopped.
      i.remove();
      pool.stopCleanUpThread();
    }
  }

  /**
   * Keyed by host alone, so two ports on the same host share one pool. Synchronized so that
   * creation and the expiry refresh happen as one step among getPool calls.
   */
  private synchronized FMEServerNodeSessionConnectionPool getPool(String host) {
    final long expiry = System.currentTimeMillis() + kExpiryInMilliseconds;
    final FMEServerNodeSessionConnectionPoolWithExpiry poolWithExpiry =
        pools_.computeIfAbsent(host, k -> createNewPoolWithExpiry(expiry));
    poolWithExpiry.expiry = expiry;

    return poolWithExpiry.pool;
  }

  private FMEServerNodeSessionConnectionPoolWithExpiry createNewPoolWithExpiry(long expiry) {
    final FMEServerNodeSessionConnectionPool pool =
        new FMEServerNodeSessionConnectionPool(connectionExpiryInSeconds_, logger_);
    return new FMEServerNodeSessionConnectionPoolWithExpiry(pool, expiry);
  }

  public void send(String host, int port, VoidSessionFunction function) {
    final Map<String, String> directives = new HashMap<>();
    final IFMEServerConnectionInfo info = getConnectionInfo(directives, host, port);

    // The session is closed when the block exits, whether the work returns or throws.
    try (IFMEServerNodeSession session =
        getPool(host).checkOut(info, directives)) {
      function.send(session);
    } catch (FMEServerException e) {
      throw new FMEServerRuntimeException(e);
    }
  }

  public <T> T send(String host, int port, SessionFunction<T> function) {
    final Map<String, String> directives = new HashMap<>();
    final IFMEServerConnectionInfo info = getConnectionInfo(directives, host, port);

    try (IFMEServerNodeSession session =
        getPool(host).checkOut(info, directives)) {
      return function.send(session);
    } catch (FMEServerException e) {
      throw new FMEServerRuntimeException(e);
    }
  }

  @FunctionalInterface
  public interface SessionFunction<T> {
    T send(IFMEServerNodeSession session) throws FMEServerException;
  }

  @FunctionalInterface
  public interface VoidSessionFunction {
    void send(IFMEServerNodeSession session) throws FMEServerException;
  }
}

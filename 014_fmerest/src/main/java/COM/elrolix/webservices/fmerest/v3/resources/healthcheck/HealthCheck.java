package COM.elrolix.webservices.fmerest.v3.resources.healthcheck;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.transformation.IFMEHealthInfo;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.fmerest.v3.Application;
import COM.elrolix.webservices.fmerest.v3.library.conn.AnonymousCoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.EndpointConfiguration;
import COM.elrolix.webservices.fmerest.v3.resources.healthcheck.beans.HealthInfo;

/**
 * Caches the last health result for one second. While a check against the Core is running, other
 * callers get the cached value instead of starting another check.
 */
public class HealthCheck
{
  private HealthInfo  health_;
  /**
   * Zero counts as already expired, so the first call always runs a check.
   */
  private long        healthExpiry_ = 0L;
  private static final long kHealthExpiryInMilliseconds = 1000; // 1 second cache

  private boolean     healthCheckInProgress_ = false;
  /**
   * Only read while a check is in progress. For example, a check started at t=10000 ms is treated
   * as hung after t=16000 ms.
   */
  private long        healthCheckTransactionTimeout_ = 0L;
  private static final long kHealthCheckTimeoutInMilliseconds = 6000;  // 6 seconds allowed for health check
  private MessageLogger messageLogger_;

  public HealthCheck(MessageLogger messageLogger)
  {
    // *** Default values
    messageLogger_ = messageLogger;
    // Until the first check completes, the reported health is unhealthy.
    final String status = messageLogger_.getMessageResourceString(404639);
    health_ = new HealthInfo(false, status);
  }

  public HealthInfo getHealthInfo(IFMEHealthInfo.Type healthCheckType)
  {
    long now = System.currentTimeMillis();

    // *** See if the health status cache value is still valid.  If it is, then just return the cached value.
    if (now < healthExpiry_)
    {
      return health_;
    }

    // *** If another thread is already performing the health check request on the
    // *** Core, don't run the health check again.
    if (healthCheckInProgress_)
    {
      // *** Check the timeout for the transaction.  In the unlikely scenario where plugin pipeline
      // *** has been deadlocked and it doesn't return, make sure we eventually time out and
      // *** return a dead status.
      if (now > healthCheckTransactionTimeout_)
      {
        final String status = messageLogger_.getMessageResourceString(404639);
        // The fresh unhealthy result is not stored in health_, so the cache keeps the last real
        // result.
        return new HealthInfo(false, status);
      }
      else
      {
        // Inside the 6 s window, callers get the previous result even after its 1 s expiry has
        // passed.
        return health_;
      }
    }

    // *** We need to run a new health check against the Core.  If we need to do this, then we
    // *** will use this thread.
    checkHealth(healthCheckType, now);

    return health_;
  }

  /**
   * Synchronized, so threads that pass the in-progress test together queue here and each runs its
   * own check in turn.
   */
  private synchronized void checkHealth(IFMEHealthInfo.Type healthCheckType, long currentTimeMillis)
  {
    // *** Set the variable that indicates we're in the health check transaction
    healthCheckInProgress_ = true;

    // *** Set the timeout for the transaction so we don't hold the thread up indefinitely
    healthCheckTransactionTimeout_ = currentTimeMillis + kHealthCheckTimeoutInMilliseconds;

    try
    {
      EndpointConfiguration.Endpoint coreEndpoint = Application.getSingleton().endpoints.core;

      AnonymousCoreConnection conn =
          (AnonymousCoreConnection) Application.getSingleton().factory.createInternal(coreEndpoint);

      try
      {
        HealthInfo healthInfo = new HealthInfo(conn.getHealthInfo(healthCheckType));

        setHealth(healthInfo);
      }
      finally
      {
        // *** The internal session goes back to its pool
        Application.getSingleton().factory.dispose(conn);
      }
    }
    catch (FMEServerException e)
    {
      final String status;
      // Only READY uses the ready-specific message; every other type, LIVE included, uses the
      // other one.
      if (healthCheckType == IFMEHealthInfo.Type.READY)
        status = messageLogger_.getMessageResourceString(418600, new Object[] {e.getLocalizedMessage()});
      else
        status = messageLogger_.getMessageResourceString(418601, new Object[] {e.getLocalizedMessage()});

      messageLogger_.inform(status);

      // *** If we can't get the health status from the core, then return failed status
      HealthInfo healthInfo = new HealthInfo(false, status);

      setHealth(healthInfo);
    }
    finally
    {
      // *** Unset the variable that indicates we're in the health check transaction
      healthCheckInProgress_ = false;
    }
  }
  
  private void setHealth(HealthInfo health)
  {
    // *** Set the value and reset the expiry timer
    health_ = health;
    // Expiry counts from when the result is stored, not from when the check began, so a slow check
    // still gets a full second of caching.
    healthExpiry_ = System.currentTimeMillis() + kHealthExpiryInMilliseconds;
  }
}

/*
 * Runs caller-supplied work on a server session checked out from one shared pool. The host
 * defaults to FME_SERVER_HOST_NAME, and the port comes from a property chosen by session type. All
 * public send overloads funnel into the private send(host, sessionType, function), with void work
 * wrapped to return null. sendDistributed runs the work on the default host, then on each other
 * engine manager node it reports. Checked FMEServerException is rethrown as
 * FMEServerRuntimeException.
 */
package COM.elrolix.fmeserver.services.common.beans;

import COM.elrolix.fmeserver.Configuration;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerRuntimeException;
import COM.elrolix.fmeserver.api.FMEServerSessionConnectionPool;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.management.transformation.IFMEEngineManagerNodeInfo;
import COM.elrolix.fmeserver.common.beans.ApplicationConfig;
import COM.elrolix.utility.MessageLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FMEServerSessionProvider extends BaseSessionProvider {
  /**
   * One pool serves every host and session type, with the target given at each checkout through
   * the connection info.
   */
  private final FMEServerSessionConnectionPool pool_;

  private final String host_;

  public FMEServerSessionProvider(ApplicationConfig config, MessageLogger logger) {
    super(config);
    host_ = properties_.getProperty("FME_SERVER_HOST_NAME");
    pool_ = new FMEServerSessionConnectionPool(connectionExpiryInSeconds_, logger);
  }

  public void send(String host, VoidSessionFunction function) {
    send(
        host,
        Configuration.SessionType.Core,
        session -> {
          function.send(session);
          return null;
        });
  }

  public void send(VoidSessionFunction function) {
    send(
        host_,
        Configuration.SessionType.Core,
        session -> {
          function.send(session);
          return null;
        });
  }

  public void send(Configuration.SessionType sessionType, VoidSessionFunction function) {
    send(
        host_,
        sessionType,
        session -> {
          function.send(session);
          return null;
        });
  }

  public <T> T send(String host, SessionFunction<T> function) {
    return send(host, Configuration.SessionType.Core, function);
  }

  public <T> T send(SessionFunction<T> function) {
    return send(host_, Configuration.SessionType.Core, function);
  }

  public <T> T send(Configuration.SessionType sessionType, SessionFunction<T> function) {
    return send(host_, sessionType, function);
  }

  /**
   * Maps a session type to the name of the property holding its port, so Scheduler reads
   * SCHEDULER_REQUEST_PORT. Any other type throws IllegalArgumentException.
   */
  private static String getPortProperty(Configuration.SessionType sessionType) {
    switch (sessionType) {
      case Core:
        return "REQUEST_PORT";
      case Scheduler:
        return "SCHEDULER_REQUEST_PORT";
      default:
        throw new IllegalArgumentException(
            "Unhandled session type: " + sessionType.toString());
    }
  }

  private <T> T send(String host, Configuration.SessionType sessionType,
      SessionFunction<T> function) {
    final Map<String, String> directives = new HashMap<>();
    // Throws NumberFormatException if the port property is missing or not an integer.
    final IFMEServerConnectionInfo info =
        getConnectionInfo(directives, host,
            Integer.parseInt(properties_.getProperty(getPortProperty(sessionType))));

    try (IFMEServerSession session = pool_.checkOut(info, directives)) {
      return function.send(session);
    } catch (FMEServerException e) {
      throw new FMEServerRuntimeException(e);
    }
  }

  public void sendDistributed(VoidSessionFunction function) {
    sendDistributed(
        host_,
        Configuration.SessionType.Core,
        session -> {
          function.send(session);
          return null;
        });
  }

  private <T> void sendDistributed(String host, Configuration.SessionType sessionType,
      SessionFunction<T> function) {
    final Map<String, String> directives = new HashMap<>();
    final IFMEServerConnectionInfo info =
        getConnectionInfo(directives, host,
            Integer.parseInt(properties_.getProperty(getPortProperty(sessionType))));

    final List<IFMEEngineManagerNodeInfo> nodeInfos;
    // The node list is read before the work runs, and both use the same session. A failure in
    // either one stops before any other node is contacted.
    try (IFMEServerSession session = pool_.checkOut(info, directives)) {
      nodeInfos = session.getTransformationConfigurationManager().getEngineManagerNodes();
      function.send(session);
    } catch (FMEServerException e) {
      throw new FMEServerRuntimeException(e);
    }

    for (IFMEEngineManagerNodeInfo nodeInfo : nodeInfos) {
      final String otherNodeName = nodeInfo.getName();
      // Node names are compared to the host case-insensitively, so host "alpha" skips a node named
      // "ALPHA" that was already handled.
      if (host.equalsIgnoreCase(otherNodeName)) {
        continue;
      }
      // Each remaining node is reached by using its name as the host. A failure on one node throws
      // and leaves the later nodes untouched.
      send(otherNodeName, sessionType, function);
    }
  }

  @FunctionalInterface
  public interface SessionFunction<T> {
    T send(IFMEServerSession session) throws FMEServerException;
  }

  @FunctionalInterface
  public interface VoidSessionFunction {
    void send(IFMEServerSession session) throws FMEServerException;
  }
}

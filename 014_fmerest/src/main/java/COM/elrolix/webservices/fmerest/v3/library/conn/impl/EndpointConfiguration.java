/*
 * Gives a default port for each server session type, one Endpoint per type, plus a bare port for
 * deployment connections. ConnectionFactory reads an Endpoint's type to choose the connection
 * class and its port to reach the server.
 */
package COM.elrolix.webservices.fmerest.v3.library.conn.impl;

import COM.elrolix.webservices.communication.FMEServerConnectionMgr.SessionType;

/**
 * Defines the destination or an application endpoint to connect to
 *
 */
public class EndpointConfiguration {

	/**
	 * Description of an application endpoint
	 *
	 */
	public static class Endpoint {
		public final SessionType type;
		/**
		 * Not final, so a port can be changed after construction while the type stays fixed.
		 */
		public int port;

		public Endpoint(SessionType type, int port) {
			this.type = type;
			this.port = port;
		}
	}

	public final Endpoint core = new Endpoint(SessionType.CORE, 7071);
	public final Endpoint notifier = new Endpoint(SessionType.NOTIFICATION_MANAGER, 7072);
	public final Endpoint relayer = new Endpoint(SessionType.RELAYER_MANAGER, 7075);
	public final Endpoint scheduler = new Endpoint(SessionType.SCHEDULER, 7073);
	public final Endpoint configurator = new Endpoint(SessionType.CONFIGURATION_MANAGER, 7077);
    public final Endpoint cmp = new Endpoint(SessionType.MOUNT_POINT_MANAGER, 7079);
	public final Endpoint cleanup = new Endpoint(SessionType.CLEANUP, 7081);
	public final Endpoint namedconnection = new Endpoint(SessionType.NAMED_CONNECTION, 7069);

	/**
	 * A port with no session type, since createDeploymentConnection takes a port rather than an
	 * Endpoint.
	 */
	public int deployment = 7501;
}

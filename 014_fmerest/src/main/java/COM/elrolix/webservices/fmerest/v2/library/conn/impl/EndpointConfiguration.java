/*
 * Holds the default FME Server endpoints, each pairing a session type with a port;
 * ConnectionFactory.create reads the port to build connection info and the type to choose the
 * connection class.
 */
package COM.elrolix.webservices.fmerest.v2.library.conn.impl;

import COM.elrolix.webservices.communication.FMEServerConnectionMgr;

public class EndpointConfiguration {

    public static class Endpoint {

        public final FMEServerConnectionMgr.SessionType type;
        /**
         * Not final, unlike type, so the port can be changed after construction; the factory reads
         * it on every create call.
         */
        public int port;

        public Endpoint(FMEServerConnectionMgr.SessionType type, int port) {
            this.type = type;
            this.port = port;
        }
    };

    final public Endpoint core = new Endpoint(FMEServerConnectionMgr.SessionType.CORE, 7071);
    final public Endpoint notifier = new Endpoint(
            FMEServerConnectionMgr.SessionType.NOTIFICATION_MANAGER, 7072);
    final public Endpoint relayer = new Endpoint(
            FMEServerConnectionMgr.SessionType.RELAYER_MANAGER, 7075);
    final public Endpoint scheduler = new Endpoint(FMEServerConnectionMgr.SessionType.SCHEDULER, 7073);
    final public Endpoint configurator = new Endpoint(
            FMEServerConnectionMgr.SessionType.CONFIGURATION_MANAGER, 7077);
    final public Endpoint cmp = new Endpoint(FMEServerConnectionMgr.SessionType.MOUNT_POINT_MANAGER,
            7079);
    public final Endpoint cleanup = new Endpoint(FMEServerConnectionMgr.SessionType.CLEANUP, 7081);
    /**
     * A bare port with no session type, because deployment connections go through
     * createDeploymentConnection, which takes only a port.
     */
    public int deployment = 7501;
}

package COM.elrolix.fmeserver.dataaccess.nodes.models;

import java.util.Date;

/**
 * Immutable snapshot of one core node row. Both Dates are stored by reference, so whoever holds
 * them can still change what this object reports.
 */
public class CoreNodeJdbc {

    public final String name;
    public final Date modifiedDate;
    public final Date expiryDate;
    public final String status;
    /**
     * timeout and expiry are kept exactly as given. Nothing here checks them against each other or
     * against expiryDate.
     */
    public final int timeout;
    public final long expiry;
    public final boolean isLeader;
    public final int numStandardEngines;
    public final int numDynamicEngines;
    public final String routerQueueNodeName;
    public final String jobQueueNodeName;

    /**
     * Constructor
     *
     * @param name                  Core Node's name
     * @param modifiedDate          Modified date
     * @param expiryDate            Expiration date
     * @param status                Node status
     * @param timeout               Heartbeat timeout period
     * @param expiry                Heartbeat expiry period
     * @param isLeader              Is leader node?
     * @param numStandardEngines    Number of standard launched engines
     * @param numDynamicEngines     Number of dynamic launched engines
     * @param routerQueueNodeName   Router Queue name that belongs to this Core Node
     * @param jobQueueNodeName      Job Queue name that belongs to this Core Node
     */
    public CoreNodeJdbc(String name, Date modifiedDate, Date expiryDate, String status, int timeout, long expiry,
                        boolean isLeader, int numStandardEngines, int numDynamicEngines, String routerQueueNodeName, String jobQueueNodeName) {
        this.name = name;
        this.modifiedDate = modifiedDate;
        this.expiryDate = expiryDate;
        this.status = status;
        this.timeout = timeout;
        this.expiry = expiry;
        this.isLeader = isLeader;
        this.numStandardEngines = numStandardEngines;
        this.numDynamicEngines = numDynamicEngines;
        this.routerQueueNodeName = routerQueueNodeName;
        this.jobQueueNodeName = jobQueueNodeName;
    }
}

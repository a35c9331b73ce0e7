/*
 * Immutable engine record built positionally by EngineDao's row mapper. Every field is public and
 * final and is set once in the constructor without checks, so nulls from the database pass
 * straight through.
 */
package COM.elrolix.fmeserver.dataaccess.engines.models;

import java.util.Date;

public class EngineJdbc {

    public final long id;
    public final String name;
    public final String hostname;
    public final String engineManager;
    /**
     * Holds an already decoded value, because an unknown integer makes fromInteger throw before
     * this object is built.
     */
    public final EngineTypeJdbc type;
    public final int buildNumber;
    public final String platform;
    public final int transactionPort;
    public final int maxTransactionResultSuccess;
    public final int maxTransactionResultFailure;
    public final EngineStateJdbc state;
    /**
     * The mapper passes a java.sql.Timestamp here, a subclass of Date, so a null column stays
     * null.
     */
    public final Date updatedAt;

    public EngineJdbc(long id,
                      String name,
                      String hostname,
                      String engineManager,
                      EngineTypeJdbc type,
                      int buildNumber,
                      String platform,
                      int transactionPort,
                      int maxTransactionResultSuccess,
                      int maxTransactionResultFailure,
                      EngineStateJdbc state,
                      Date updatedAt) {

        this.id = id;
        this.name = name;
        this.hostname = hostname;
        this.engineManager = engineManager;
        this.type = type;
        this.buildNumber = buildNumber;
        this.platform = platform;
        this.transactionPort = transactionPort;
        this.maxTransactionResultSuccess = maxTransactionResultSuccess;
        this.maxTransactionResultFailure = maxTransactionResultFailure;
        this.state = state;
        this.updatedAt = updatedAt;
    }

}

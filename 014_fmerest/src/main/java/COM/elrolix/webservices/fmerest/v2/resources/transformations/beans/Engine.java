/*
 * Exposes a server engine's identity, current job and result counters as a marshalable "engine"
 * bean. Nothing is copied: each getter reads its value from the wrapped engine at the moment it is
 * called.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.beans;

import COM.elrolix.fmeserver.api.IFMEEngine;
import COM.elrolix.web.marshaling.annotation.Marshal;

/**
 * Engine translation bean.
 */
@Marshal( name = "engine" )
public class Engine {
    /**
     * Never null when the bean is built through create. Every getter delegates to it, and no value
     * is stored in the bean itself.
     */
    private final IFMEEngine original;
    
    /**
     * Every getter dereferences original without a null check, so build instances through create.
     */
    protected Engine(IFMEEngine original) {
        this.original = original;
    }
    
    public static Engine create(IFMEEngine original) {
        // A missing engine becomes a null bean rather than a bean that fails on first access.
        return (original == null) ? null : new Engine(original);
    }

    public String getInstanceName() {
        return original.getFMEInstanceName();
    }

    public String getHostName() {
        return original.getFMEHostName();
    }
    
    public String getPlatform() {
        return original.getFMEPlatform();
    }

    /**
     * This and the counters and limits below pass the engine's values through unchanged, with no
     * range checks or defaults added here.
     */
    public long getCurrentJobID() {
        return original.getCurrentJobID();
    }

    public int getResultFailureCount() {
        return original.getResultFailureCount();
    }

    public int getResultSuccessCount() {
        return original.getResultSuccessCount();
    }

    public int getBuildNumber() {
        return original.getFMEBuildNumber();
    }

    public int getMaxTransactionResultFailure() {
        return original.getMaxTransactionResultFailure();
    }

    public int getMaxTransactionResultSuccess() {
        return original.getMaxTransactionResultSuccess();
    }

    public int getTransactionPort() {
        return original.getTransactionPort();
    }

}

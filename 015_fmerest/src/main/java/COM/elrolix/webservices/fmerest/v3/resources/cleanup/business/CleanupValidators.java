/*
 * Adds cleanup-path checks to the shared fluent validator. Each check records a pattern problem in
 * the inherited problems list for malformed paths and returns this for chaining. The injected
 * LocationResolver decides whether a path is well formed.
 */
package COM.elrolix.webservices.fmerest.v3.resources.cleanup.business;

import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.library.validation.ValuedProblem;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.CollectionContainer;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;

import com.sun.jersey.spi.resource.PerRequest;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Context;

@PerRequest
public class CleanupValidators extends Validators<CleanupValidators> {
    
    @Context
    private LocationResolver resolver;
    
    /**
     * Verify that something is a well-formed path
     */
    public CleanupValidators wellFormedPath(String sName, String sPath) {
        // A null path records no problem here.
        if (sPath != null) {
            if (! resolver.isValidPath(sPath)) {
                problems.add(ValuedProblem.of(sName, Reason.pattern, sPath));
            }
        }
        return this;
    }
    
    public CleanupValidators wellFormedPaths(String sName, Collection<String> oPaths) {
        // A set, so a repeated invalid path is reported once; for example, "temp", "temp" and
        // "/tmp" give one problem holding only "temp", because "/tmp" starts with a slash.
        Set<String> oInvalids = new HashSet<>();
        for (String sPath : oPaths) {
            if (sPath != null) {
                if (! resolver.isValidPath(sPath)) {
                    oInvalids.add(sPath);
                }
            }
        }
        
        if (oInvalids.isEmpty() == false) {
            problems.add(ValuedProblem.of(sName, Reason.pattern, CollectionContainer.create(oInvalids)));
        }
        
        return this;
    }
}

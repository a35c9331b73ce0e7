/*
 * Adds cleanup-specific path checks to the shared Validators chain, recording failures in the
 * inherited problems list and returning this so checks can be chained. It is created per request,
 * and path rules come from the injected LocationResolver.
 */
package COM.elrolix.webservices.fmerest.v2.resources.cleanup.business;

import COM.elrolix.webservices.fmerest.v2.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v2.library.validation.ValuedProblem;
import COM.elrolix.webservices.fmerest.v2.resources.core.beans.CollectionContainer;
import COM.elrolix.webservices.fmerest.v2.resources.core.business.Validators;

import com.sun.jersey.spi.resource.PerRequest;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Context;

@PerRequest
public class CleanupValidators 
extends Validators<CleanupValidators> {
    /**
     * Injected per request; both checks delegate the pattern test to it.
     */
    @Context private LocationResolver resolver;

    public CleanupValidators wellFormedPath(String name, String path) {
        // A null path is skipped rather than reported, so an omitted optional value is not a
        // problem.
        if (path != null && !resolver.isValidPath(path))
            problems.add(
                    ValuedProblem.of(name, Reason.pattern, path));
        return this;
    }
    public CleanupValidators wellFormedPaths(String name, Collection<String> paths) {
        // A set reports duplicates once. The collection itself must not be null, because it is
        // iterated without a check.
        Set<String> invalids = new HashSet<>();
        for (String path: paths)
            if (path != null && !resolver.isValidPath(path))
                invalids.add(path);
        // All bad paths go into a single problem under one name instead of one problem per path.
        if (!invalids.isEmpty())
            problems.add(
                    ValuedProblem.of(name, Reason.pattern, 
                            CollectionContainer.create(invalids)));
        return this;
    }
}

/*
 * Checks, once per request, that each notification topic named in a request's directives exists on
 * the notifier. Each unknown topic adds a dependency problem to the inherited problem list under
 * the directive's field name. Both methods return this, so checks can be chained.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.notification.IFMETopic;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.webservices.fmerest.v2.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v2.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v2.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.NMDirectives;

import com.sun.jersey.spi.resource.PerRequest;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.core.Context;

@PerRequest
public class TransformationsValidators
        extends Validators<TransformationsValidators>
{
    /**
     * Injected notifier connection, used to fetch the known topics.
     */
    @Context
    private NotifierConnection conn;

    public TransformationsValidators topicset(NMDirectives directives)
            throws FMEServerException
    {
        List<String> failures = directives.getFailureTopics();
        List<String> successes = directives.getSuccessTopics();
        // An unset list is skipped, so only topics the request actually names are checked.
        if (failures != null)
            topicset("failureTopics", failures);
        if (successes != null)
            topicset("successTopics", successes);
        return this;
    }

    private TransformationsValidators topicset(String sName, List<String> topics)
            throws FMEServerException
    {
        // The copy into a set reports duplicates once and leaves the caller's list untouched. For
        // example, ["a","b","b"] checked against known topic {"a"} gives one problem, for "b".
        Set<String> setInvalidTopics = new HashSet<String>(topics);
        setInvalidTopics.removeAll(
            new FilteredCollection<String, IFMETopic>(conn.getTopics(null)) {
                @Override
                protected String form(IFMETopic object)
                {
                    return object.getName();
                }
            }
        );
        for (String sTopic : setInvalidTopics)
            problems.add(Problem.of(sName, Reason.dependency, sTopic));
        return this;
    }
}

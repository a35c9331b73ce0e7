/*
 * Adds a transformation-specific check to the shared validator chain: every notification topic
 * named in a request's directives must exist on the notification server. Unknown names become
 * dependency problems in the base class's problem list, and the check returns this so calls can be
 * chained. A new instance is made for each request.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.notification.IFMETopic;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.NMDirectives;

import com.sun.jersey.spi.resource.PerRequest;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.core.Context;

/**
 * Extends the core utilities library <code>Validators</code> with
 * functionality specific to the Transformations API
 */
@PerRequest
public class TransformationsValidators extends Validators<TransformationsValidators>
{
    /**
     * Injected notifier connection; its topic list is fetched again on every check.
     */
    @Context private NotifierConnection conn;

    /**
     * Ensures that all success and failure topics referred to in a TM request actually exist.
     * 
     * @param directives    the NM directives from a transformation request
     * @return this validator
     * @throws FMEServerException
     */
    public TransformationsValidators topicset(NMDirectives directives) throws FMEServerException {
        // Either list may be null, meaning none were given; a null list is skipped instead of
        // checked.
        List<String> failures = directives.getFailureTopics(), 
            successes = directives.getSuccessTopics();
        
        if (failures != null) {
            topicset("failureTopics", failures);
        }
        if (successes != null) {
            topicset("successTopics", successes);
        }
        return this;
    }
    
    private TransformationsValidators topicset(String sName, List<String> topics) throws FMEServerException
    {
        // Copying into a set drops duplicates, so a topic repeated in the request is reported
        // once: ["A", "A", "B"] with only B on the server yields one problem, for A.
        Set<String> setInvalidTopics = new HashSet<String>(topics);
        // The filtered view maps each server topic to its name through form, so removeAll compares
        // names with names.
        setInvalidTopics.removeAll(new FilteredCollection<String, IFMETopic>(conn.getTopics(null))
        {
            @Override
            protected String form(IFMETopic object)
            {
                return object.getName();
            }
        });
        
        // Every name left is unknown; each gets one dependency problem tagged with the field name.
        for (String sTopic: setInvalidTopics)
            problems.add(Problem.of(sName, Reason.dependency, sTopic));
        
        return this;
    }
}

/*
 * Builds example request entities and operation parameters for generated documentation. For a
 * Request posted to the commands resource, it creates a real transformation request for the
 * austinDownload.fmw workspace in the Samples repository through the core connection. It then
 * fills in two published parameters and a set of directives. Other resource/type pairs get no
 * example entity, and parameters supplies path values that match the same repository and
 * workspace.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.marshaling.AbstractRequestEntityExampleGenerator;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.CommandsResource;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.JobsResource;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Request;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.TMDirectives;

import java.lang.reflect.Method;

import javax.ws.rs.core.Context;

public class TransformationManagerExampler
        extends AbstractRequestEntityExampleGenerator
{

    /**
     * Injected connection used to look up the repository and workspace and to create the request.
     */
    @Context
    private CoreConnection conn;

    @Override
    protected Object createEntity(Class<?> resourceClass, Method subresourceMethod, Class<?> type)
            throws FMEServerException
    {
        // Only a Request body on the commands resource gets an example; every other combination
        // falls through to null.
        if (CommandsResource.class.equals(resourceClass) && Request.class.equals(type))
        {
            IFMERepository samples = conn.getRepository("Samples");
            IFMEWorkspace workspace = samples.getWorkspace("austinDownload.fmw");
            // Server lookups build the example, so the Samples repository and its workspace must
            // be reachable for it to be produced.
            Request request = Request.create(conn.createTransformationRequest("REST_SERVICE", samples.getName(), workspace.getName()), workspace);
            request.addPublishedParameter("THEMES", "airports cenart");
            request.addPublishedParameter("MAXY", "42");

            // Directives are edited through the request's bean and then set back on the request.
            TMDirectives directives = request.getTMDirectives();
            directives.setPriority(5);
            directives.setDescription("This is my description");
            directives.setTag("linux");
            directives.setRTC(false);
            request.setTMDirectives(directives);


            return request;
        }
        return null;
    }

    /**
     * @return A list of name-value pairs for filling in the operation's parameters for
     *         documentation purposes.
     */
    public String[][] parameters(Class<?> resourceClass, Method subresourceMethod)
    {
        if (CommandsResource.class.equals(resourceClass))
            return new String[][]{new String[]{"repository", "Samples"}, {"workspace", "austinDownload.fmw"}};
        if (JobsResource.class.equals(resourceClass))
            return new String[][]{{"jobid", "42"}};
        // Other resources get an empty array rather than null.
        return new String[0][];
    }
}

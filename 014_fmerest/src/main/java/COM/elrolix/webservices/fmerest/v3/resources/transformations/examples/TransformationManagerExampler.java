/*
 * Supplies example data for generated documentation of the transformation manager resources. For
 * the root resource's Request body it builds a real Request from the server, with sample published
 * parameters, TM directives and one success topic with a notification override. parameters gives
 * the matching path parameter values for each resource. Other resources and data types get no
 * example entity and an empty parameter list.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.AbstractRequestEntityExampleGenerator;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.JobsResource;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.RootTransformationManagerResource;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.NMDirectiveOverride;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.NMDirectives;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.Request;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.TMDirectives;

import java.lang.reflect.Method;
import java.util.Collections;

import javax.ws.rs.core.Context;

/**
 * Generates example request entities and parameters for the transformation manager resources.
 */
public class TransformationManagerExampler extends AbstractRequestEntityExampleGenerator
{
    /**
     * Injected connection; the example needs a live server to create the request and look up its
     * workspace.
     */
    @Context private CoreConnection conn;
    
    @Override
    protected Object createEntity(Class<?> cResourceClass, Method mOperationMethod, Class<?> cDataType) throws FMEServerException
    {
        // Only the root resource's Request body gets an example; null means no example for other
        // combinations.
        if (RootTransformationManagerResource.class.equals(cResourceClass) && Request.class.equals(cDataType))
        {
            IFMERepository samples = conn.getRepository("Samples");
            IFMEWorkspace workspace = samples.getWorkspace("austinDownload.fmw");
            // Built the same way ObjectFactory builds a Request from an incoming body, so the
            // example has the same shape as a real request.
            Request request = Request.create(conn.createTransformationRequest("REST_SERVICE", samples.getName(), workspace.getName()), workspace);
            
            request.addPublishedParameter("THEMES", "airports cenart");
            request.addPublishedParameter("MAXY", "42");
    
            // Values are set on the Request's current TM directives, then written back below.
            TMDirectives tmDirectives = request.getTMDirectives();
            tmDirectives.setDescription("This is my description");
            tmDirectives.setTag("linux");
            tmDirectives.setRTC(false);
            tmDirectives.setTTC(60L);
            tmDirectives.setTTL(60L);
            
            // Writing the directives back makes the example independent of whether the getter
            // returned the Request's own instance.
            request.setTMDirectives(tmDirectives);
            
            NMDirectives nmDirectives = request.getNMDirectives();
            // The topic must exist on the server for a real request to pass the topic check in
            // TransformationsValidators.
            nmDirectives.setSuccessTopics(Collections.singletonList("SAMPLE_TOPIC"));
            nmDirectives.setDirectives(Collections.singletonList(new NMDirectiveOverride("email_to", "example@company.example")));
            request.setNMDirectives(nmDirectives);
            
            return request;
        }
        else
            return null;
    }
    
    /**
     * Returns name and value pairs for path parameters; the root resource's pair names the same
     * repository and workspace as the example body, so the body and path agree.
     */
    public String[][] parameters(Class<?> cResourceClass, Method mOperationMethod)
    {
        if (RootTransformationManagerResource.class.equals(cResourceClass))
            return new String[][] { { "repository", "Samples" }, { "workspace", "austinDownload.fmw" } };
        if (JobsResource.class.equals(cResourceClass))
            return new String[][] { { "jobid", "42" } };
        // Empty array, not null, for resources with no path parameters.
        return new String[][] { };
    }
}

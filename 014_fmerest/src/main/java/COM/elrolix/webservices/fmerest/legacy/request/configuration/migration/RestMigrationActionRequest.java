/*
 * Base for the migration action endpoints: it records the URI segment that follows "migration"
 * and, during validation, obtains the configuration-manager session through which subclasses reach
 * the migration manager.
 */
package COM.elrolix.webservices.fmerest.legacy.request.configuration.migration;

import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class RestMigrationActionRequest extends RestMigrationRequest
{
  protected String action_ = null;
  protected IFMEServerSession session_ = null;
  protected static final String kConfigPackageName = "ServerConfigPackage.fsconfig";

  @SuppressWarnings("unchecked")
  RestMigrationActionRequest( RestURITokenizer uriTokenizer, HttpServletRequest request, Map<String, String> params ) throws FMEWebServiceException
  {
    super( uriTokenizer, request, params );
    // Both superclass constructors have already consumed their segments, so this reads the segment
    // after "migration".
    action_ = uriTokenizer.getNextPart(); // read the action name
  }
  
  @Override
  protected void validate() throws FMEWebServiceException
  {
    // session_ stays null until this runs, so subclass verb handlers depend on validate being
    // called before them.
    session_ = helper_.getConfigurationMgrSession();
  }  
}

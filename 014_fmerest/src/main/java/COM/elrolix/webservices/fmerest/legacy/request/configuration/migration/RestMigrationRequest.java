/*
 * Answers requests for the migration resource under configuration: GET returns a document whose
 * only entry links to the capabilities sub-resource, and the other verbs are refused as bad
 * requests. It is also the base of the migration action requests, so its constructor's token
 * handling runs for each of them too.
 */
package COM.elrolix.webservices.fmerest.legacy.request.configuration.migration;

import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.IFMERestConstants;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.fmerest.legacy.request.configuration.RestConfigurationRequest;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RestMigrationRequest extends RestConfigurationRequest implements IFMERestConstants
{
  @SuppressWarnings("unchecked")
  public RestMigrationRequest( RestURITokenizer uriTokenizer, HttpServletRequest request, Map<String, String> params ) throws FMEWebServiceException
  {
    super( uriTokenizer, request, params );
    // Runs after RestConfigurationRequest's constructor has skipped "configuration", leaving the
    // tokenizer at the action segment that RestMigrationActionRequest reads.
    uriTokenizer.getNextPart(); // skip past "migration"
  }

  @Override
  protected void doGet(IServiceResponse response) throws FMEWebServiceException
  {
    RestResponse restResponse = new RestResponse( requestURI_, helper_.getToken() );

    // {"migration": { "capabilities" : "http://.../configuration/migration/capabilities"} }
    RestResponseElement migrationItem = new RestResponseElement( "migration" );
    // For a request URI ending in .../configuration/migration, the link ends in
    // .../configuration/migration/capabilities.
    RestResponseElement actionItem = new RestResponseElement( "capabilities", requestURI_ + "/" + "capabilities" );
    actionItem.setName( "capabilities" );

    migrationItem.addChild( actionItem );
    restResponse.addElement( migrationItem );
    try
    {
      restResponse.serialize( response );
    }
    catch ( ServiceResponseException e )
    {
      throw new FMEWebServiceException( e );
    }
  }

  @Override
  protected void doPut(IServiceResponse response) throws FMEWebServiceException
  {
    throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage( 418013 ) );
  }
  
  @Override
  protected void doPost(IServiceResponse response) throws FMEWebServiceException
  {
    throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage( 418012 ) );
  }

  @Override
  protected void doDelete(IServiceResponse response) throws FMEWebServiceException
  {
    throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage( 418014 ) );
  }

  /**
   * Plain migration requests need no session, so nothing is checked here;
   * RestMigrationActionRequest overrides this again to fetch one.
   */
  @Override
  protected void validate() throws FMEWebServiceException
  {
    // no op
  }
}

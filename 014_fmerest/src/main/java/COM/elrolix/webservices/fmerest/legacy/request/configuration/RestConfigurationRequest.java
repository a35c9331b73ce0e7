/*
 * Answers requests for the configuration resource. A GET returns a small document whose only entry
 * is a link to the migration sub-resource, and PUT, POST and DELETE are refused as bad requests.
 * The constructor moves the shared URI tokenizer past one segment, so subclasses that read more
 * segments start after it. Nothing has to be checked before the verb handlers run, so validation
 * does nothing.
 */
package COM.elrolix.webservices.fmerest.legacy.request.configuration;

import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.fmerest.legacy.request.RestRequest;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RestConfigurationRequest extends RestRequest
{
  @SuppressWarnings("unchecked")
  public RestConfigurationRequest( RestURITokenizer uriTokenizer, HttpServletRequest request, Map<String, String> params ) throws FMEWebServiceException
  {
    super( uriTokenizer, request, params );
	// The tokenizer is shared along the constructor chain, so consuming this segment here means a
	// subclass constructor, which runs after this line, sees the following segment first.
	uriTokenizer.getNextPart(); // skip past "configuration"
  }

  @Override
  protected void doGet(IServiceResponse response) throws FMEWebServiceException
  {
    RestResponse restResponse = new RestResponse( requestURI_, helper_.getToken() );

    // {"configuration": { "migration" : "http://.../configuration/migration"} }
    RestResponseElement migrationItem = new RestResponseElement( "configuration" );
    // The link is the request URI plus "/migration"; for a request URI ending in .../configuration
    // the link ends in .../configuration/migration.
    RestResponseElement actionItem = new RestResponseElement( "migration", requestURI_ + "/" + "migration" );
    actionItem.setName( "migration" );

    migrationItem.addChild( actionItem );
    restResponse.addElement( migrationItem );
    try
    {
      restResponse.serialize( response );
    }
    catch ( ServiceResponseException e )
    {
      // Serialization errors are rewrapped so callers only have to handle FMEWebServiceException.
      throw new FMEWebServiceException( e );
    }
  }

  @Override
  protected void doPut(IServiceResponse response) throws FMEWebServiceException
  {
    // Each refused verb uses its own resource-bundle message: 418013 for PUT, 418012 for POST and
    // 418014 for DELETE, the same numbers the migration requests use.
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

  @Override
  protected void validate() throws FMEWebServiceException
  {
    // no op
  }
}

/*
 * Returns the migration manager's current configuration filter as a tree of response elements;
 * only GET is supported, and the other verbs fail as bad requests. doGet fetches the filter
 * through the session set up during validation and passes it to serializeFilter, which walks the
 * filter tree recursively.
 */
package COM.elrolix.webservices.fmerest.legacy.request.configuration.migration;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationFilter;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RestMigrationFilterRequest extends RestMigrationActionRequest
{
  @SuppressWarnings("unchecked")
  public RestMigrationFilterRequest( RestURITokenizer uriTokenizer, HttpServletRequest request, Map<String, String> params ) throws FMEWebServiceException
  {
    super( uriTokenizer, request, params );
  }

  @Override
  protected void doGet(IServiceResponse response) throws FMEWebServiceException
  {
    try
    {
      // session_ is assigned in the inherited validate, so this call relies on validation having
      // run first.
      IFMEConfigurationFilter filter = session_.getConfigurationMigrationManager().getFilter();

      RestResponse restResponse = new RestResponse( requestURI_, helper_.getToken() );
      restResponse.addElement( serializeFilter( filter ) );
      restResponse.serialize( response );
    }
    catch ( ServiceResponseException e )
    {
      throw new FMEWebServiceException( e );
    }
    catch ( FMEServerException e )
    {
      throw new FMEWebServiceException( e );
    }
  }

  private RestResponseElement serializeFilter( IFMEConfigurationFilter filter )
  {
    // Each filter node becomes a "filter" element named after the node, and its children become
    // nested "filter" elements in the order getChildren returns them; a root "all" with children
    // "a" and "b" gives one element with two child elements.
    RestResponseElement filterElem = new RestResponseElement( "filter" );
    filterElem.setName( filter.getName() );
    
    // When size() is 0 the loop is skipped and the element is written with no children, which ends
    // the recursion.
    if ( filter.size() > 0)
    {
      for ( IFMEConfigurationFilter subFilter : filter.getChildren() )
        filterElem.addChild( serializeFilter( subFilter ) );
    }
    return filterElem;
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
}

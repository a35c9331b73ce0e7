/*
 * Reports every configuration-migration property, with its value and its attributes, as one flat
 * list of response elements; only GET is supported. doGet obtains the property accessor from the
 * migration manager through the session set during validation, and serializePropertyAccessor turns
 * it into a single "properties" element. PUT, POST and DELETE are refused as bad requests.
 */
package COM.elrolix.webservices.fmerest.legacy.request.configuration.migration;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationConstants;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.util.ArrayList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RestMigrationPropertiesRequest extends RestMigrationActionRequest implements IFMEConfigurationConstants
{
  @SuppressWarnings("unchecked")
  public RestMigrationPropertiesRequest( RestURITokenizer uriTokenizer, HttpServletRequest request, Map<String, String> params ) throws FMEWebServiceException
  {
    super( uriTokenizer, request, params );
  }

  @Override
  protected void doGet(IServiceResponse response) throws FMEWebServiceException
  {
    try
    {
      // session_ comes from the inherited validate, so this relies on validation having run before
      // the verb handler.
      IFMEPropertyAccessor propAccessor = session_.getConfigurationMigrationManager().getConfigurationProperties();

      RestResponse restResponse = new RestResponse( requestURI_, helper_.getToken() );
      RestResponseElement root = serializePropertyAccessor( propAccessor );
      restResponse.addElement( root );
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

  private RestResponseElement serializePropertyAccessor( IFMEPropertyAccessor propAccessor )
  {
    RestResponseElement root = new RestResponseElement( "properties" );
    // Properties are visited category by category, but the category name itself is not written, so
    // properties from all categories end up as siblings under the one root element.
    ArrayList<String> categories = propAccessor.getAllPropertyCategories();
    for ( String category : categories )
    {
      for ( IFMEProperty prop : propAccessor.getAllPropertyObjects( category ) )
      {
        RestResponseElement propElement = new RestResponseElement( "property" );
        // Each property becomes a "property" element named after the property, with its value
        // stored under "value"; a property p=1 with attribute a=2 gives property p (value 1)
        // holding attribute a (value 2).
        propElement.setName( prop.getName() );
        propElement.setProperty( "value", prop.getValue() );

        ArrayList<String> attrNames = prop.getAllAttributeNames();
        // A null or empty attribute list leaves the property element without children instead of
        // failing.
        if ( attrNames != null && attrNames.size() > 0 )
        {
          for ( String attrName : attrNames )
          {
            RestResponseElement attrElement = new RestResponseElement( "attribute" );
            attrElement.setName( attrName );
            attrElement.setProperty( "value", prop.getAttribute( attrName ) );
            propElement.addChild( attrElement );
          }
        }
        root.addChild( propElement );
      }
    }
    return root;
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

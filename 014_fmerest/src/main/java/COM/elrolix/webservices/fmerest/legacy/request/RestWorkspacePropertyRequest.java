/*
 * Reads and edits the property set of a repository workspace. GET returns the workspace's property
 * accessor as the helper serializes it. POST sets one property and DELETE removes one, taking
 * category, name and, for POST, value from the request parameters. Both edits fetch the accessor
 * from the workspace, change it, then pass it back through updatePropertyAccessor. PUT is rejected
 * with BAD_REQUEST.
 */
package COM.elrolix.webservices.fmerest.legacy.request;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Responsible for handling paths to workspace properties. 
 * 
 * The supported operations are:
 *       GET    http://<host>:<port>/fmerest/v2/repositories/<repositoryName>/items/<workspaceName>/properties
 *       POST   http://<host>:<port>/fmerest/v2/repositories/<repositoryName>/items/<workspaceName>/properties&category=x&name=y&value=z
 *       DELETE http://<host>:<port>/fmerest/v2/repositories/<repositoryName>/items/<workspaceName>/properties&category=x&name=y
 */
public class RestWorkspacePropertyRequest extends RestRepositoryItemRequest 
{
   public RestWorkspacePropertyRequest( RestURITokenizer uriTokenizer, HttpServletRequest request, Map<String, String> parameters ) throws FMEWebServiceException  
   {
      super( uriTokenizer, request, parameters );
      
      // Consumes the segment without checking its text; anything after it makes the path a
      // BAD_REQUEST.
      uriTokenizer.getNextPart();
      if ( uriTokenizer.hasNextPart() ) 
      {
         throw new FMEWebServiceException( FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST );
      }
   }

   protected void doGet( IServiceResponse response ) throws FMEWebServiceException
   {
      try 
      {
         RestResponse restResponse = new RestResponse( requestURI_, helper_.getToken() );
         IFMEWorkspace workspace = repository_.getWorkspace( itemName_ );
         IFMEPropertyAccessor propAccessor = workspace.getPropertyAccessor();
         // Formatting of the property tree is left entirely to the helper's
         // serializePropertyAccessor.
         RestResponseElement root = helper_.serializePropertyAccessor( propAccessor );
         restResponse.addElement( root );
         restResponse.serialize( response );
      }
      catch ( Exception e )
      {
         throw new FMEWebServiceException(e);
      }
   }


   protected void doPut( IServiceResponse response ) throws FMEWebServiceException
   {
      throw new FMEWebServiceException( FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
                                        helper_.getResourceBundle().getMessage(418013, new Object[0]) );
   }


   /**
    * On success nothing is written to the response; the method simply returns.
    */
   protected void doPost( IServiceResponse response ) throws FMEWebServiceException
   {
      // All three parameters must be present, and a missing one fails before the workspace is
      // loaded; only null is tested, so an empty string passes.
      if(parameters_.get("category") == null || parameters_.get("name") == null || parameters_.get("value") == null)
      {
         throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
                                          helper_.getResourceBundle().getMessage(418028, new Object[0]) );
      }
      try 
      {
         IFMEWorkspace workspace = repository_.getWorkspace(itemName_);
         IFMEPropertyAccessor propAccessor = workspace.getPropertyAccessor();
         // This changes the fetched accessor; the change reaches the workspace through the
         // following updatePropertyAccessor call.
         propAccessor.setProperty(parameters_.get("category"), parameters_.get("name"), parameters_.get("value"));
         workspace.updatePropertyAccessor(propAccessor);
      }
      catch (FMEServerException e) 
      {
         // Only FMEServerException is caught and rewrapped here; other runtime exceptions
         // propagate unchanged, unlike doGet, which wraps every Exception.
         throw new FMEWebServiceException( e );
      }
   }

   protected void doDelete( IServiceResponse trans ) throws FMEWebServiceException 
   {
      // DELETE needs only category and name; a value parameter, if sent, is ignored.
      if(parameters_.get("category") == null || parameters_.get("name") == null)
    {
        throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
                                          helper_.getResourceBundle().getMessage(418027, new Object[0]) );
    }
    try 
    {
     IFMEWorkspace workspace = repository_.getWorkspace(itemName_);
     IFMEPropertyAccessor propAccessor = workspace.getPropertyAccessor();
     // Same fetch, modify and write-back order as doPost, removing the property by category and
     // name.
     propAccessor.removeProperty(parameters_.get("category"), parameters_.get("name"));
     workspace.updatePropertyAccessor(propAccessor);
    } 
    catch (FMEServerException e) 
    {
          throw new FMEWebServiceException( e );
    }
    }
}

// End RestWorkspacePropertyRequest.java

/*
 * Serves a workspace's parameter list through GET and rejects the other verbs with BAD_REQUEST.
 * doGet loads the workspace named by the item and passes its parameters to
 * createParametersElement. That method builds one "parameter" element per entry, holding name,
 * description, default value, options type, type and an "options" child. The builder is public and
 * static and depends only on its argument, so it builds the same tree outside a request.
 */
package COM.elrolix.webservices.fmerest.legacy.request;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.util.ArrayList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Responsible for handling paths to workspace parameters.
 *
 * The supported operations are:
 *       GET http://<host>:<port>/fmerest/v2/repositories/<repositoryName>/items/<workspaceName>/parameters
 */
public class RestWorkspaceParameterRequest extends RestRepositoryItemRequest
{
  /**
   * Parameter types whose options list holds display alias and value pairs rather than plain
   * values.
   */
  private static final String kParamTypeLookupChoice = "LOOKUP_CHOICE";
  private static final String kParamTypeLookupListbox = "LOOKUP_LISTBOX";

  public RestWorkspaceParameterRequest( RestURITokenizer uriTokenizer, HttpServletRequest request, Map<String, String> parameters ) throws FMEWebServiceException
  {
    super( uriTokenizer, request, parameters );

    // The segment's text is not checked here; any segment after it makes the path a BAD_REQUEST.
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

      // get the list of parameters for this workspace
      ArrayList<IFMEParameter> parameters = workspace.getParameters();
      RestResponseElement root = createParametersElement(parameters);

      restResponse.addElement( root );
      restResponse.serialize( response );
    }
    catch ( Exception e )
    {
      throw new FMEWebServiceException(e);
    }
  }

  /**
   * PUT, POST and DELETE each fail with BAD_REQUEST and a verb-specific message from the resource
   * bundle.
   */
  protected void doPut( IServiceResponse response ) throws FMEWebServiceException
  {
    throw new FMEWebServiceException( FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
                                      helper_.getResourceBundle().getMessage(418013, new Object[0]) );
  }

  protected void doPost( IServiceResponse response ) throws FMEWebServiceException
  {
    throw new FMEWebServiceException( FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
                                      helper_.getResourceBundle().getMessage(418012, new Object[0]) );
  }

  protected void doDelete( IServiceResponse response) throws FMEWebServiceException
  {
    throw new FMEWebServiceException( FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
        helper_.getResourceBundle().getMessage(418014, new Object[0]) );
  }

  /**
   * Elements follow the list's order; an empty list yields a "parameters" element with no
   * children.
   */
  public static RestResponseElement createParametersElement(ArrayList<IFMEParameter> parameters)
  {
    RestResponseElement root = new RestResponseElement( "parameters" );
    for( IFMEParameter param : parameters )
    {
      RestResponseElement pElement = new RestResponseElement( "parameter" );
      pElement.setName( param.getName() );
      pElement.setDescription( param.getDescription() );
      // hide passwords
      String sDefaultValue = param.getDefaultValue();
      // Both password types report an empty default, so the stored default value is never put in
      // the response.
      if ( param.getType().equals( "PASSWORD" ) || param.getType().equals( "PASSWORD_ENCODED" ) )
      {
        sDefaultValue = "";
      }
      pElement.setProperty( "defaultValue", sDefaultValue );
      pElement.setProperty( "optionsType", param.getOptionsType() );
      pElement.setProperty( "type", param.getType() );
      RestResponseElement pOptions = new RestResponseElement( "options" );
      ArrayList<String> optionsList = param.getOptionsList();
      // Example: options ["Small","S","Large","L"] give two options, (Small, S) and (Large, L);
      // the bound i+1 < size stops before an unpaired last entry, so a five-entry list also yields
      // two options and drops the fifth.
      if ( param.getType().equals( kParamTypeLookupChoice ) || param.getType().equals( kParamTypeLookupListbox )  )
      {
        // options come as alternating display alias / value pairs
        for ( int i=0; i+1 < optionsList.size(); i+=2 )
        {
          RestResponseElement pOption = new RestResponseElement( "option" );
          pOption.setProperty( "displayAlias", optionsList.get( i ) );
          pOption.setProperty( "value", optionsList.get( i+1 ) );
          pOptions.addChild( pOption );
        }
      }
      else
      {
        // Every other type emits value-only options, one per string in list order.
        for ( String optionStr : optionsList )
        {
          RestResponseElement pOption = new RestResponseElement( "option" );
          pOption.setProperty( "value", optionStr );
          pOptions.addChild( pOption );
        }
      }
      // The "options" child is added even when it has no options, so every parameter element
      // carries one.
      pElement.addChild( pOptions );
      root.addChild( pElement );
    }

    return root;
  }
}

// End RestWorkspaceParameterRequest.java

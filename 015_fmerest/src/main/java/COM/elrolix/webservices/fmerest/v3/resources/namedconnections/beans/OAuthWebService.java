/*
 * Holds the fields of a web service built from an IFMEOAuthV2Service, for marshaling as
 * "oauthWebService" and for the Swagger model under IWebService. The static create method copies
 * each field from such a source into a new bean and sets the category to OAUTH itself. A bean
 * filled through its setters can be checked with validate. validate appends one Problem per
 * missing required field: type, category, client ID, client secret, authorization URL and the
 * authorization-code-for-token URL. Getters and setters only read and write the private fields.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV2Service;
import COM.elrolix.fmeserver.api.namedconnection.IFMEWebService;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants.WebServiceConnectionType;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * This class exposes details of an OAuth web service that will be serialized.
 */
@Marshal( name = "oauthWebService" )
@ApiModel( value = "OAuth Web Service", parent = IWebService.class )
public class OAuthWebService implements IWebService
{
   /**
    * @see IWebService#getType()
    */
   @Override
   public String getType()
   {
      return type_;
   }

   public void setType(String type)
   {
      type_ = type;
   }

   /**
    * @see IWebService#getDescription()
    */
   @Override
   public String getDescription()
   {
      return description_;
   }

   public void setDescription(String description)
   {
      description_ = description;
   }

   /**
    * @see IWebService#getCategory()
    */
   @Override
   public WebServiceConnectionType getCategory()
   {
      return category_;
   }

   /**
    * Accepts null. A null category is reported by validate, not here.
    */
   public void setCategory(WebServiceConnectionType category)
   {
      category_ = category;
   }

   /**
    * @see IWebService#getHelpUrl()
    */
   @Override
   public String getHelpUrl()
   {
      return helpUrl_;
   }

   public void setHelpUrl(String helpUrl)
   {
      helpUrl_ = helpUrl;
   }

   /**
    * @see IWebService#getSourceWebServiceName()
    */
   @Override
   public String getSourceWebServiceName()
   {
      return sourceWebServiceName_;
   }

   public void setSourceWebServiceName(String sourceWebServiceName)
   {
      sourceWebServiceName_ = sourceWebServiceName;
   }

   /**
    * @see IWebService#getIsDerivedWebService()
    */
   @Override
   public boolean getIsDerivedWebService()
   {
      return isDerivedWebService_;
   }

   public void setIsDerivedWebService(boolean isDerivedWebService)
   {
      isDerivedWebService_ = isDerivedWebService;
   }

   /**
    * @see IWebService#getIsInstalledWebService()
    */
   @Override
   public boolean getIsInstalledWebService()
   {
      return isInstalledWebService_;
   }

   public void setIsInstalledWebService(boolean isInstalledWebService)
   {
      isInstalledWebService_ = isInstalledWebService;
   }

   /**
    * The OAuth client ID for this web service.
    */
   @ApiModelProperty( value = "The client ID for this web service", required = true )
   public String getClientID() 
   {
      return clientID_;
   }

   /**
    * The value is stored as given. Whether it is blank matters only when validate runs.
    */
   public void setClientID(String clientID) 
   {
      clientID_ = clientID;
   }

   /**
    * The OAuth client secret for this web service.
    */
   @ApiModelProperty( value = "The client secret for this web service", required = true )
   public String getClientSecret() 
   {
      return clientSecret_;
   }

   public void setClientSecret(String clientSecret) 
   {
      clientSecret_ = clientSecret;
   }

   /**
    * The authorization URL for this web service.
    */
   @ApiModelProperty( value = "The authorization URL for this web service", required = true )
   public String getAuthorizationUrl() 
   {
      return authorizationUrl_;
   }

   public void setAuthorizationUrl(String authorizationUrl) 
   {
      authorizationUrl_ = authorizationUrl;
   }
      
   /**
    * The URL to send a post request to exchange the authorization code for a refresh/access token.
    */
   @ApiModelProperty( value = "The URL to send a post request to exchange the authorization code for a refresh/access token for this web service", required = true )
   public String getAuthCodeForTokenUrl() 
   {
      return authCodeForTokenURL_;
   }

   /**
    * The setter keeps the "Url" spelling while the field uses "URL". validate reports this
    * property as "authCodeForTokenUrl".
    */
   public void setAuthCodeForTokenUrl(String url ) 
   {
      authCodeForTokenURL_ = url;
   }

   /**
    * The URL to send a post request to refresh the token.
    */
   @ApiModelProperty( value = "The URL to send a POST request to refresh the token for this web service", required = false )
   public String getTokenRefreshUrl() 
   {
      return tokenRefreshUrl_;
   }

   /**
    * Marked required = false in the model, and validate does not check it, so a null refresh URL
    * passes.
    */
   public void setTokenRefreshUrl(String url) 
   {
      tokenRefreshUrl_ = url;
   }

   /**
    * The format of the post request sent to refresh the token.
    */
   @ApiModelProperty( "The format of the POST call sent to refresh a token for this web service" )
   public String getTokenRefreshRequestFormat() 
   {
      return tokenRefreshRequestFormat_;
   }

   /**
    * The value is stored in the refresh request format field even though the parameter is named
    * accessTokenRequestFormat.
    */
   public void setTokenRefreshRequestFormat(String accessTokenRequestFormat) 
   {
      tokenRefreshRequestFormat_ = accessTokenRequestFormat;
   }
   
   /**
    * The redirect URI for this web service.
    */
   @ApiModelProperty( "The redirect URI for this web service" )
   public String getRedirectUri() 
   {
      return redirectUri_;
   }

   public void setRedirectUri(String redirectUri) 
   {
      redirectUri_ = redirectUri;
   }

   /**
    * Whether this web service supports sending the token in the HTTP header.
    */
   @ApiModelProperty( "Indicates if the web service supports bearer tokens in the HTTP header" )
   public boolean getSupportHeaderAuthorization() 
   {
      return supportHeaderAuthorization_;
   }

   /**
    * This flag and the query-string flag are set independently. Both may be true or both false,
    * and validate does not compare them.
    */
   public void setSupportHeaderAuthorization(boolean supportHeaderAuthorization) 
   {
      supportHeaderAuthorization_ = supportHeaderAuthorization;
   }

   /**
    * Whether this web service supports sending the token in the URL query string.
    */
   @ApiModelProperty( "Indicates if the web service supports access token strings in the URL" )
   public boolean getSupportQueryStringAuthorization() 
   {
      return supportQueryStringAuthorization_;
   }

   public void setSupportQueryStringAuthorization(boolean supportQueryStringAuthorization) 
   {
      supportQueryStringAuthorization_ = supportQueryStringAuthorization;
   }

   /**
    * The name of the key specifying the token used in the header or query string.
    */
   @ApiModelProperty( "The name of the key specifying the token used in the header or query string" )
   public String getApiTokenItemName() 
   {
      return apiTokenItemName_;
   }

   /**
    * The name is stored as given, with no check against the two support flags.
    */
   public void setApiTokenItemName(String apiTokenItemName) 
   {
      apiTokenItemName_ = apiTokenItemName;
   }

   /**
    * @see IWebService#validate(List)
    */
   @Override
   public void validate(List<Problem> problems) 
   {
      // A type that is null or only whitespace is reported as required. New problems are appended
      // after any already in the list.
      if ( type_ == null || type_.trim().isEmpty() )
      {
         problems.add(Problem.of("type", Reason.required));
      }

      if ( category_ == null )
      {
         problems.add(Problem.of("category", Reason.required));
      }

      // The next four checks use the same null-or-blank test and match the four getters marked
      // required = true. For example, a bean with only type "x" and category OAUTH set gets four
      // problems: clientID, clientSecret, authorizationUrl and authCodeForTokenUrl. A bean with
      // nothing set gets six.
      if (clientID_ == null || clientID_.trim().isEmpty())
         problems.add(Problem.of("clientID", Reason.required));

      if (clientSecret_ == null || clientSecret_.trim().isEmpty())
         problems.add(Problem.of("clientSecret", Reason.required));

      if (authorizationUrl_ == null || authorizationUrl_.trim().isEmpty())
         problems.add(Problem.of("authorizationUrl", Reason.required));

      if (authCodeForTokenURL_ == null || authCodeForTokenURL_.trim().isEmpty())
         problems.add(Problem.of("authCodeForTokenUrl", Reason.required));
   }
   
   /**
    * Returns null when original is null or is not an IFMEOAuthV2Service. Otherwise returns a new
    * bean with every field copied from the source.
    */
   public static OAuthWebService create(IFMEWebService original)
   {
      if ((original != null) && (original instanceof IFMEOAuthV2Service))
      {
         final IFMEOAuthV2Service oauthWebService = (IFMEOAuthV2Service) original;
         final OAuthWebService webService = new OAuthWebService();
         
         // The source's name becomes the type, which validate requires to be non-blank.
         webService.setType(oauthWebService.getName());
         webService.setDescription(oauthWebService.getDescription());
         // The category is fixed to OAUTH by this class rather than read from the source, so a
         // created bean always passes the category check.
         webService.setCategory(WebServiceConnectionType.OAUTH);
         webService.setHelpUrl(oauthWebService.getHelpURL());
         webService.setSourceWebServiceName(oauthWebService.getSourceWebServiceName());
         webService.setIsDerivedWebService(oauthWebService.isDerivedWebService());
         webService.setIsInstalledWebService(oauthWebService.isInstalledWebService());
         // The client ID, secret and URLs are copied as the source returns them. A created bean is
         // not validated here, so blank values surface only if validate is called later.
         webService.setClientID(oauthWebService.getClientID());
         webService.setClientSecret(oauthWebService.getClientSecret());
         webService.setAuthorizationUrl(oauthWebService.getAuthorizationURL());
         webService.setAuthCodeForTokenUrl(oauthWebService.getAuthCodeForTokenURL());
         webService.setTokenRefreshUrl(oauthWebService.getTokenRefreshURL());
         webService.setTokenRefreshRequestFormat(oauthWebService.getTokenRefreshRequestFormat());
         webService.setRedirectUri(oauthWebService.getRedirectURI());
         // The two support flags are copied from the source's boolean methods, so a created bean
         // reflects the source rather than the false defaults.
         webService.setSupportHeaderAuthorization(oauthWebService.supportHeaderAuthorization());
         webService.setSupportQueryStringAuthorization(oauthWebService.supportQueryStringAuthorization());
         webService.setApiTokenItemName(oauthWebService.getApiTokenItemName());
         
         return webService;
      }
      else
      {
         return null;
      }
   }

   // ==================================================
   // Private data members
   // ==================================================

   private String                     type_;
   private String                     description_;
   /**
    * Null until setCategory or create assigns it. validate reports the null case.
    */
   private WebServiceConnectionType   category_;
   private String                     helpUrl_;
   private String                     sourceWebServiceName_;
   private boolean                    isDerivedWebService_;
   private boolean                    isInstalledWebService_;
   private String                     clientID_;
   private String                     clientSecret_;
   private String                     authorizationUrl_;
   private String                     authCodeForTokenURL_;
   private String                     tokenRefreshUrl_;
   private String                     tokenRefreshRequestFormat_;
   private String                     redirectUri_;
   /**
    * Primitive, so an unset flag reads false, and the same holds for the query-string flag below.
    */
   private boolean                    supportHeaderAuthorization_;
   private boolean                    supportQueryStringAuthorization_;
   private String                     apiTokenItemName_;
}

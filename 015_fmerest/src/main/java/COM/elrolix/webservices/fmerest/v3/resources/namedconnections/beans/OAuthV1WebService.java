/*
 * Holds the fields of an OAuth 1 web service so they can be marshaled as "oauthV1WebService" and
 * listed in the Swagger model under IWebService. The static create method copies every field from
 * an IFMEOAuthV1Service into a new bean. It fixes the category to OAUTHV1 instead of reading one
 * from the source. The bean can also be filled through its setters and then checked with validate,
 * which appends a Problem to the caller's list for each missing required field. Getters and
 * setters only read and write the private fields, with no checks.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1Service;
import COM.elrolix.fmeserver.api.namedconnection.IFMEWebService;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants.WebServiceConnectionType;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * This class exposes details of an OAuth V1 web service that will be serialized.
 */
@Marshal( name = "oauthV1WebService" )
@ApiModel( value = "OAuth V1 Web Service", parent = IWebService.class )
public class OAuthV1WebService implements IWebService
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
    * Any value is accepted here, null included. A null category is reported later by validate, not
    * rejected at this point.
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
    * The consumer key for this web service.
    */
   @ApiModelProperty( "The consumer key for this web service" )
   public String getConsumerKey()
   {
      return consumerKey_;
   }

   public void setConsumerKey( String consumerKey )
   {
      consumerKey_ = consumerKey;
   }
   
   /**
    * The consumer secret for this web service.
    */
   @ApiModelProperty( "The consumer secret for this web service" )
   public String getConsumerSecret()
   {
      return consumerSecret_;
   }
   
   public void setConsumerSecret( String consumerSecret )
   {
      consumerSecret_ = consumerSecret;
   }
   
   /**
    * The request token URL for this web service.
    */
   @ApiModelProperty( "The request token URL for this web service" )
   public String getRequestTokenUrl()
   {
      return requestTokenUrl_;
   }
   
   public void setRequestTokenUrl( String url )
   {
      requestTokenUrl_ = url;
   }
   
   /**
    * The access token URL for this web service.
    */
   @ApiModelProperty( "The access token URL for this web service" )
   public String getAccessTokenUrl()
   {
      return accessTokenUrl_;
   }
   
   public void setAccessTokenUrl( String url )
   {
      accessTokenUrl_ = url;
   }
   
   /**
    * The authorization URL for this web service.
    */
   @ApiModelProperty( "The authorization URL for this web service" )
   public String getAuthorizationUrl()
   {
      return authorizationUrl_;
   }
   
   public void setAuthorizationUrl( String url )
   {
      authorizationUrl_ = url;
   }
   
   /**
    * The callback URL for this web service.
    */
   @ApiModelProperty( "The callback URL for this web service" )
   public String getCallbackUrl()
   {
      return callbackUrl_;
   }
   
   public void setCallbackUrl( String url )
   {
      callbackUrl_ = url;
   }

   /**
    * @see IWebService#validate(List)
    */
   @Override
   public void validate(List<Problem> problems) 
   {
      // Only type and category are checked. Consumer key, secret and the URLs are never checked
      // here. A type made only of spaces, such as "  ", trims to "" and is reported as required.
      // Problems are appended to the list, so entries already in it are kept, and a null list
      // fails on the first add.
      if ( type_ == null || type_.trim().isEmpty() )
      {
         problems.add(Problem.of("type", Reason.required));
      }

      // A bean made by create always passes this check, because create sets OAUTHV1. A bean built
      // with the default constructor fails it until setCategory is called.
      if ( category_ == null )
      {
         problems.add(Problem.of("category", Reason.required));
      }
   }

   /**
    * Returns null when original is null or is not an IFMEOAuthV1Service, so a null result means
    * the source is some other kind of web service. Otherwise returns a new bean filled from the
    * source.
    */
   public static OAuthV1WebService create(IFMEWebService original)
   {
      if ((original != null) && (original instanceof IFMEOAuthV1Service))
      {
         final IFMEOAuthV1Service oauthV1WebService = (IFMEOAuthV1Service) original;
         final OAuthV1WebService webService = new OAuthV1WebService();
         
         // The source's name becomes the type, so whether a created bean passes validate's type
         // check depends on that name being non-blank.
         webService.setType(oauthV1WebService.getName());
         webService.setDescription(oauthV1WebService.getDescription());
         // The category comes from this bean class, not from the source object.
         webService.setCategory(WebServiceConnectionType.OAUTHV1);
         webService.setHelpUrl(oauthV1WebService.getHelpURL());
         webService.setSourceWebServiceName(oauthV1WebService.getSourceWebServiceName());
         webService.setIsDerivedWebService(oauthV1WebService.isDerivedWebService());
         webService.setIsInstalledWebService(oauthV1WebService.isInstalledWebService());
         // The key, the secret and the four URLs below are copied as the source returns them,
         // nulls included. create does not call validate.
         webService.setConsumerKey(oauthV1WebService.getConsumerKey());
         webService.setConsumerSecret(oauthV1WebService.getConsumerSecret());
         webService.setRequestTokenUrl(oauthV1WebService.getRequestTokenURL());
         webService.setAccessTokenUrl(oauthV1WebService.getAccessTokenURL());
         webService.setAuthorizationUrl(oauthV1WebService.getAuthorizationURL());
         webService.setCallbackUrl(oauthV1WebService.getCallbackURL());
         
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
    * Stays null until setCategory or create assigns it. validate reports the null case as
    * "category" required.
    */
   private WebServiceConnectionType   category_;
   private String                     helpUrl_;
   private String                     sourceWebServiceName_;
   /**
    * Primitive flags default to false when never set, so a bean built by hand reads as neither
    * derived nor installed.
    */
   private boolean                    isDerivedWebService_;
   private boolean                    isInstalledWebService_;
   private String                     consumerKey_;
   private String                     consumerSecret_;
   private String                     requestTokenUrl_;
   private String                     accessTokenUrl_;
   private String                     authorizationUrl_;
   private String                     callbackUrl_;
}

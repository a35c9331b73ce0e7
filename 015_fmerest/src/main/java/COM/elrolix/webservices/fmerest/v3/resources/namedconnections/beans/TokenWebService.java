/*
 * Holds the fields of a token-based web service for marshaling as "tokenWebService" and for the
 * Swagger model under IWebService. Three of those fields are lists, which start empty in the
 * constructor. The static create method fills a new bean from an IFMETokenService. It turns the
 * source's two String maps into lists of SimpleProperty name-value pairs, converts each source
 * parameter through ParameterFactory, and maps the source's expiry time type onto TimeType by
 * constant name. validate checks only that type and category are present.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.namedconnection.IFMETokenService;
import COM.elrolix.fmeserver.api.namedconnection.IFMEWebService;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.SimpleProperty;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants.TimeType;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants.WebServiceConnectionType;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.IParameter;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.ParameterFactory;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class exposes details of a token web service that will be serialized.
 */
@Marshal( name = "tokenWebService" )
@ApiModel(value = "Token Web Service", parent = IWebService.class)
public class TokenWebService implements IWebService
{
   /**
    * Starting the three lists empty means a new bean returns empty lists instead of null from its
    * getters, unless a setter later stores null.
    */
   public TokenWebService()
   {
      keyDefinitions_ = new ArrayList<>();
      parameters_ = new ArrayList<>();
      accessTokenHeaders_ = new ArrayList<>();
   }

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
    * Accepts null. validate is where a null category is reported.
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
    * The access token URL for this web service.
    */
   @ApiModelProperty( value = "The access token URL for this web service", required = false )
   public String getAccessTokenUrl()
   {
      return accessTokenUrl_;
   }

   public void setAccessTokenUrl(String accessTokenUrl)
   {
      accessTokenUrl_ = accessTokenUrl;
   }

   /**
    * The associated keys and definitions lines for this web service.
    */
   @ApiModelProperty( value = "The associated keys and definitions lines for this web service", required = true )
   public List<SimpleProperty> getKeyDefinitions()
   {
      // Returns the bean's own list, not a copy, so a caller that adds to it changes the bean.
      return keyDefinitions_;
   }

   public void setKeyDefinitions(List<SimpleProperty> keyDefinitions)
   {
      // Keeps the caller's list reference and drops the one from the constructor, so later changes
      // the caller makes to that list show through the getter.
      keyDefinitions_ = keyDefinitions;
   }

   /**
    * The parameters for this web service.
    * Only returned in a GET request, not used in a POST/PUT request.
    */
   @ApiModelProperty( value = "The parameters for this web service. Only returned in a GET request, not used in a POST/PUT request." )
   public List<IParameter> getParameters()
   {
      return parameters_;
   }

   /**
    * Stores the reference as given. validate never looks at the parameters, so an empty or null
    * list does not produce a problem.
    */
   public void setParameters(List<IParameter> parameters)
   {
      parameters_ = parameters;
   }

   /**
    * The access token request format for this web service.
    */
   @ApiModelProperty( "The access token request format for this web service" )
   public String getAccessTokenRequestFormat()
   {
      return accessTokenRequestFormat_;
   }

   public void setAccessTokenRequestFormat(String accessTokenRequestFormat)
   {
      accessTokenRequestFormat_ = accessTokenRequestFormat;
   }

   /**
    * The access token response format for this web service.
    */
   @ApiModelProperty( value = "The access token response format for this web service", required = false )
   public String getAccessTokenResponseFormat()
   {
      return accessTokenResponseFormat_;
   }

   public void setAccessTokenResponseFormat(String accessTokenResponseFormat)
   {
      accessTokenResponseFormat_ = accessTokenResponseFormat;
   }

   /**
    * The expiry time response format for this web service.
    */
   @ApiModelProperty( "The expiry time response format for this web service" )
   public String getExpiryTimeResponseFormat()
   {
      return expiryTimeResponseFormat_;
   }

   public void setExpiryTimeResponseFormat(String expiryTimeResponseFormat)
   {
      expiryTimeResponseFormat_ = expiryTimeResponseFormat;
   }

   /**
    * The authorization header format for this web service.
    */
   @ApiModelProperty( value = "The authorization header format for this web service", required = false )
   public String getAuthorizationHeaderFormat()
   {
      return authorizationHeaderFormat_;
   }

   public void setAuthorizationHeaderFormat(String authorizationHeaderFormat)
   {
      authorizationHeaderFormat_ = authorizationHeaderFormat;
   }

   /**
    * The expiry time type for this web service.
    */
   @ApiModelProperty( "The expiry time type for this web service" )
   public TimeType getExpiryTimeType()
   {
      return expiryTimeType_;
   }
   
   /**
    * Accepts any TimeType or null. validate does not check this field.
    */
   public void setExpiryTimeType(TimeType expiryTimeType)
   {
      expiryTimeType_ = expiryTimeType;
   }

   /**
    * The expiry time format for this web service.
    */
   @ApiModelProperty( "The expiry time format for this web service" )
   public String getExpiryTimeFormat()
   {
      return expiryTimeFormat_;
   }

   public void setExpiryTimeFormat(String expiryTimeFormat)
   {
      expiryTimeFormat_ = expiryTimeFormat;
   }

   /**
    * The headerMap entries used for posts to the accessTokenUrl
    */
   @ApiModelProperty( "The header map used for posts to the access token url" )
   public List<SimpleProperty> getAccessTokenHeaders()
   {
      return accessTokenHeaders_;
   }

   /**
    * Stores the reference as given, like the other list setters, and replaces the constructor's
    * empty list.
    */
   public void setAccessTokenHeaders(List<SimpleProperty> accessTokenHeaders)
   {
      accessTokenHeaders_ = accessTokenHeaders;
   }

   /**
    * @see IWebService#validate(List)
    */
   @Override
   public void validate(List<Problem> problems) 
   {
      // Only type and category are checked. The access token URL, the formats and the three lists
      // are not checked. A type of only spaces trims to "" and counts as missing. Problems are
      // appended after any already in the list.
      if ( type_ == null || type_.trim().isEmpty() )
      {
         problems.add(Problem.of("type", Reason.required));
      }

      // A bean made by create always passes this check because create sets TOKEN.
      if ( category_ == null )
      {
         problems.add(Problem.of("category", Reason.required));
      }
   }

   /**
    * Returns null when original is null or is not an IFMETokenService. Otherwise it copies the
    * scalar fields first, then builds the three lists, and returns the filled bean.
    */
   public static TokenWebService create(IFMEWebService original)
   {
      if ((original != null) && (original instanceof IFMETokenService))
      {
         final IFMETokenService tokenWebService = (IFMETokenService) original;
         final TokenWebService webService = new TokenWebService();

         webService.setType( tokenWebService.getName() );
         webService.setDescription( tokenWebService.getDescription() );
         // The category is set by this class, not read from the source.
         webService.setCategory(WebServiceConnectionType.TOKEN);
         webService.setHelpUrl( tokenWebService.getHelpURL() );
         webService.setSourceWebServiceName( tokenWebService.getSourceWebServiceName() );
         webService.setIsDerivedWebService( tokenWebService.isDerivedWebService() );
         webService.setIsInstalledWebService( tokenWebService.isInstalledWebService() );
         webService.setAccessTokenUrl( tokenWebService.getAccessTokenURL() );
         webService.setAccessTokenRequestFormat( tokenWebService.getAccessTokenRequestFormat() );
         webService.setAccessTokenResponseFormat( tokenWebService.getAccessTokenResponseFormat() );
         webService.setExpiryTimeResponseFormat( tokenWebService.getExpiryTimeResponseFormat() );
         webService.setAuthorizationHeaderFormat( tokenWebService.getAuthorizationHeaderFormat() );
         // Converts between two enum types by name. The text from the source value's toString must
         // equal a TimeType constant name exactly, or Enum.valueOf throws IllegalArgumentException
         // and create does not return.
         webService.setExpiryTimeType(TimeType.valueOf(tokenWebService.getExpiryTimeType().toString()));
         webService.setExpiryTimeFormat( tokenWebService.getExpiryTimeFormat() );

         // Each map entry becomes one SimpleProperty holding the entry's key and value. List order
         // follows the map's iteration order, so a map with entries a→1 and b→2 yields two
         // properties whose order depends on the map type the source returns.
         final Map<String, String> keyDefsMap = tokenWebService.getKeyDefinitions();
         final List<SimpleProperty> keyDefs = new ArrayList<>();
         for (Map.Entry<String, String> entry : keyDefsMap.entrySet())
         {
            keyDefs.add(new SimpleProperty(entry.getKey(), entry.getValue()));
         }
         // Replaces the empty list from the constructor with the newly built list.
         webService.setKeyDefinitions(keyDefs);

         // Calls ParameterFactory.createParameter once for each source parameter, in the order the
         // source iterates them, so the output list has one entry per input parameter.
         final List<IParameter> parameters = new ArrayList<>();
         for (IFMEParameter param : tokenWebService.getParameters())
         {
            parameters.add( ParameterFactory.createParameter( param ) );
         }
         webService.setParameters(parameters);
         
         // The headers map is converted the same way as the key definitions, one SimpleProperty
         // per entry, in the map's iteration order.
         final Map<String, String> accessTokenHeadersMap = tokenWebService.getAccessTokenHeaders();
         final List<SimpleProperty> accessTokenHeaders = new ArrayList<>();
         for (Map.Entry<String, String> entry : accessTokenHeadersMap.entrySet())
         {
            accessTokenHeaders.add(new SimpleProperty(entry.getKey(), entry.getValue()));
         }
         webService.setAccessTokenHeaders(accessTokenHeaders);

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
   /**
    * Primitive flags default to false when never set.
    */
   private boolean                    isDerivedWebService_;
   private boolean                    isInstalledWebService_;
   /**
    * Starts as an empty list from the constructor and is replaced whole by setKeyDefinitions or
    * create.
    */
   private List<SimpleProperty>       keyDefinitions_;
   private List<IParameter>           parameters_;
   private String                     accessTokenUrl_;
   private String                     accessTokenRequestFormat_;
   private String                     accessTokenResponseFormat_;
   private String                     expiryTimeResponseFormat_;
   private String                     authorizationHeaderFormat_;
   /**
    * Holds a TimeType, which create obtains by name from the source's own expiry time type value.
    */
   private TimeType                   expiryTimeType_;
   private String                     expiryTimeFormat_;
   private List<SimpleProperty>       accessTokenHeaders_;
}

/*
 * Describes a token-authenticated web service for the REST API. create copies the settings of an
 * engine token service into this bean, and validate appends a Problem when type or category is
 * missing. Besides the descriptive and package fields required by IWebService, the bean holds the
 * access-token settings: token URL, request and response formats, expiry time parsing, headers for
 * the token request, and whether the token goes in a header or the query string under an item
 * name. Key definitions, access-token headers and parameters are lists rebuilt from engine maps
 * and parameter objects, and their setters replace the whole list, unlike
 * TokenNamedConnection.setParameters, which appends.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.namedconnection.IFMETokenService;
import COM.elrolix.fmeserver.api.namedconnection.IFMEWebService;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.SimpleProperty;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants.TimeType;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants.WebServiceConnectionType;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.IParameter;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.ParameterFactory;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Marshal(name="tokenWebService")
@ApiModel(value="Token Web Service", parent=IWebService.class)
public class TokenWebService implements IWebService {

    /**
     * Holds the engine service's name when filled by create; validate treats null or
     * whitespace-only text as missing.
     */
    private String type_;
    private String description_;
    /**
     * Must be non-null for validate to add no category Problem; create always sets TOKEN.
     */
    private WebServiceConnectionType category_;
    private String helpUrl_;
    private String sourceWebServiceName_;
    private boolean isDerivedWebService_;
    private boolean isInstalledWebService_;
    private String markdownDescription_;
    private String connectionDescription_;
    private String markdownConnectionDescription_;
    private String packagePublisher_;
    private String packageName_;
    private boolean isPackage_;
    /**
     * Defaults to true, so a bean built from a request that omits this setting reports true;
     * create overwrites it with the engine's default.
     */
    private boolean verifySslCert_ = true;
    /**
     * keyDefinitions_, parameters_ and accessTokenHeaders_ start empty, so their getters return an
     * empty list until a setter replaces it; passing null to a setter makes the matching getter
     * return null.
     */
    private List<SimpleProperty> keyDefinitions_ = new ArrayList<SimpleProperty>();
    private List<IParameter> parameters_ = new ArrayList<IParameter>();
    
    private String accessTokenUrl_;
    private String accessTokenRequestFormat_;
    private String accessTokenResponseFormat_;
    private String expiryTimeResponseFormat_;
    private String authorizationHeaderFormat_;
    /**
     * Held as the REST TimeType; create converts the engine's value by constant name.
     */
    private TimeType expiryTimeType_;
    private String expiryTimeFormat_;
    private List<SimpleProperty> accessTokenHeaders_ = new ArrayList<SimpleProperty>();
    /**
     * Header authorization defaults to true and query-string authorization to false, so a request
     * that sets neither reports header support only.
     */
    private boolean supportHeaderAuthorization_ = true;
    private boolean supportQueryStringAuthorization_;
    private String apiTokenItemName_;
    
    @Override
    public String getType() {
        return type_;
    }
    
    public void setType(String type) {
        this.type_ = type;
    }
    
    @Override
    public String getDescription() {
        return description_;
    }
    
    public void setDescription(String description) {
        this.description_ = description;
    }
    
    @Override
    public WebServiceConnectionType getCategory() {
        return category_;
    }
    
    public void setCategory(WebServiceConnectionType category) {
        this.category_ = category;
    }
    
    @Override
    public String getHelpUrl() {
        return helpUrl_;
    }
    
    public void setHelpUrl(String helpUrl) {
        this.helpUrl_ = helpUrl;
    }
    
    @Override
    public String getSourceWebServiceName() {
        return sourceWebServiceName_;
    }
    
    public void setSourceWebServiceName(String sourceWebServiceName) {
        this.sourceWebServiceName_ = sourceWebServiceName;
    }
    
    @Override
    public boolean getIsDerivedWebService() {
        return isDerivedWebService_;
    }
    
    public void setIsDerivedWebService(boolean isDerivedWebService) {
        this.isDerivedWebService_ = isDerivedWebService;
    }
    
    @Override
    public boolean getIsInstalledWebService() {
        return isInstalledWebService_;
    }
    
    public void setIsInstalledWebService(boolean isInstalledWebService) {
        this.isInstalledWebService_ = isInstalledWebService;
    }
    
    @Override
    public String getMarkdownDescription() {
        return markdownDescription_;
    }
    
    public void setMarkdownDescription(String markdownDescription) {
        this.markdownDescription_ = markdownDescription;
    }
    
    @Override
    public String getConnectionDescription() {
        return connectionDescription_;
    }
    
    public void setConnectionDescription(String connectionDescription) {
        this.connectionDescription_ = connectionDescription;
    }
    
    @Override
    public String getMarkdownConnectionDescription() {
        return markdownConnectionDescription_;
    }

    public void setMarkdownConnectionDescription(String markdownConnectionDescription) {
        this.markdownConnectionDescription_ = markdownConnectionDescription;
    }
    
    @Override
    public String getPackagePublisher() {
        return packagePublisher_;
    }
    
    public void setPackagePublisher(String packagePublisher) {
        this.packagePublisher_ = packagePublisher;
    }

    @Override
    public String getPackageName() {
        return packageName_;
    }

    public void setPackageName(String packageName) {
        this.packageName_ = packageName;
    }

    @Override
    public boolean getIsPackage() {
        return isPackage_;
    }

    public void setIsPackage(boolean isPackage) {
        this.isPackage_ = isPackage;
    }

    @Override
    public boolean getVerifySslCertificateDefault() {
        return verifySslCert_;
    }

    public void setVerifySslCertificateDefault(boolean verifySslCertDefault) {
        verifySslCert_ = verifySslCertDefault;
    }
   
    @ApiModelProperty(value = "The access token URL for this web service", required=false)
    public String getAccessTokenUrl() {
        return accessTokenUrl_;
    }
    
    public void setAccessTokenUrl(String accessTokenUrl) {
        this.accessTokenUrl_ = accessTokenUrl;
    }

    @ApiModelProperty(value = "The associated keys and definitions lines for this web service", required=true)
    public List<SimpleProperty> getKeyDefinitions() {
        // Returns the live list, as getParameters and getAccessTokenHeaders also do, so changes
        // made through the returned list change this bean.
        return keyDefinitions_;
    }
    
    public void setKeyDefinitions(List<SimpleProperty> keyDefinitions) {
        // Keeps the caller's list reference without copying, so later changes the caller makes to
        // that list show up here.
        this.keyDefinitions_ = keyDefinitions;
    }  
    
    @ApiModelProperty("The parameters for this web service. Only returned in a GET request, not used in a POST/PUT request.")
    public List<IParameter> getParameters() {
        return parameters_;
    }
    
    public void setParameters(List<IParameter> parameters) {
        this.parameters_ = parameters;
    }

    /**
     * The parameter definitions a new web service is made with, as JSON text; a request never
     * carries them (getParameters is output only), so there are none.
     */
    public String jsonParameters() {
        return null;
    }

    @ApiModelProperty("The access token request format for this web service")
    public String getAccessTokenRequestFormat() {
        return accessTokenRequestFormat_;
    }
    
    public void setAccessTokenRequestFormat(String accessTokenRequestFormat) {
        this.accessTokenRequestFormat_ = accessTokenRequestFormat;
    }
        
    @ApiModelProperty(value="The access token response format for this web service", required=false)
    public String getAccessTokenResponseFormat() {
        return accessTokenResponseFormat_;
    }
    
    public void setAccessTokenResponseFormat(String accessTokenResponseFormat) {
        this.accessTokenResponseFormat_ = accessTokenResponseFormat;
    }

    @ApiModelProperty("The expiry time response format for this web service")
    public String getExpiryTimeResponseFormat() {
        return expiryTimeResponseFormat_;
    }
    
    public void setExpiryTimeResponseFormat(String expiryTimeResponseFormat) {
        this.expiryTimeResponseFormat_ = expiryTimeResponseFormat;
    }
    
    @ApiModelProperty(value="The authorization header format for this web service", required=false)
    public String getAuthorizationHeaderFormat() {
        return authorizationHeaderFormat_;
    }
    
    public void setAuthorizationHeaderFormat(String authorizationHeaderFormat) {
        this.authorizationHeaderFormat_ = authorizationHeaderFormat;
    }

    @ApiModelProperty("The expiry time type for this web service")
    public TimeType getExpiryTimeType() {
        return expiryTimeType_;
    }
    
    public void setExpiryTimeType(TimeType expiryTimeType) {
        this.expiryTimeType_ = expiryTimeType;
    }

    @ApiModelProperty("The expiry time format for this web service")
    public String getExpiryTimeFormat() {
        return expiryTimeFormat_;
    }

    public void setExpiryTimeFormat(String expiryTimeFormat) {
        this.expiryTimeFormat_ = expiryTimeFormat;
    }
    
    @ApiModelProperty("The header map used for posts to the access token url")
    public List<SimpleProperty> getAccessTokenHeaders() {
        return this.accessTokenHeaders_;
    }
    
    public void setAccessTokenHeaders(List<SimpleProperty> accessTokenHeaders) {
        this.accessTokenHeaders_ = accessTokenHeaders;
    }

    @ApiModelProperty("True if the service supports tokens in the HTTP header, false otherwise.")
    public boolean getSupportHeaderAuthorization() {
        return supportHeaderAuthorization_;
    }
    
    public void setSupportHeaderAuthorization(boolean supportHeaderAuthorization) {
        this.supportHeaderAuthorization_ = supportHeaderAuthorization;
    }
    
    @ApiModelProperty("True if the service supports token strings in the URL, false otherwise.")    
    public boolean getSupportQueryStringAuthorization() {
        return supportQueryStringAuthorization_;
    }
    
    public void setSupportQueryStringAuthorization(boolean supportQueryStringAuthorization) {
        this.supportQueryStringAuthorization_ = supportQueryStringAuthorization;
    }
    
    @ApiModelProperty("The name of the key used in the query string.")
    public String getApiTokenItemName() {
        return apiTokenItemName_;
    }
    
    public void setApiTokenItemName(String apiTokenItemName) {
        this.apiTokenItemName_ = apiTokenItemName;
    }

    /**
     * Checks only type and category; a missing access token URL or format adds no Problem.
     * Problems are appended, so the caller's list may already hold others.
     */
    @Override
    public void validate(List<Problem> problems) {
        if (this.type_ == null || this.type_.trim().isEmpty()) {
            problems.add(Problem.of("type", Reason.required));            
        }
        
        if (this.category_ == null) {
            problems.add(Problem.of("category", Reason.required));
        }
    }
    
    /**
     * Factory to create from its counterpart from the java engine api
     * @param original original engine api 
     * @return TokenWebService REST web service
     */    
    public static TokenWebService create(IFMEWebService original) {
        // Returns null when original is null or is a web service that is not a token service.
        if (original != null && original instanceof IFMETokenService) {
            IFMETokenService tokenWebService = (IFMETokenService)original;
            
            TokenWebService webService = new TokenWebService();
            // The engine service's name becomes the REST type, the field that validate requires.
            webService.setType(tokenWebService.getName());
            webService.setDescription(tokenWebService.getDescription());
            // Category is fixed to TOKEN rather than read from the engine.
            webService.setCategory(WebServiceConnectionType.TOKEN);
            webService.setHelpUrl(tokenWebService.getHelpURL());
            webService.setSourceWebServiceName(tokenWebService.getSourceWebServiceName());
            webService.setIsDerivedWebService(tokenWebService.isDerivedWebService());
            webService.setIsInstalledWebService(tokenWebService.isInstalledWebService());
            webService.setMarkdownDescription(tokenWebService.getMarkdownDescription());
            webService.setConnectionDescription(tokenWebService.getConnectionDescription());
            webService.setMarkdownConnectionDescription(tokenWebService.getMarkdownConnectionDescription());
            webService.setPackagePublisher(tokenWebService.getPackagePublisher());
            webService.setPackageName(tokenWebService.getPackageName());
            webService.setIsPackage(tokenWebService.isPackage());
            // Replaces the field's default of true with the engine's value.
            webService.setVerifySslCertificateDefault(tokenWebService.getVerifySslCertDefault());
            webService.setAccessTokenUrl(tokenWebService.getAccessTokenURL());
            webService.setAccessTokenRequestFormat(tokenWebService.getAccessTokenRequestFormat());
            webService.setAccessTokenResponseFormat(tokenWebService.getAccessTokenResponseFormat());
            webService.setExpiryTimeResponseFormat(tokenWebService.getExpiryTimeResponseFormat());
            webService.setAuthorizationHeaderFormat(tokenWebService.getAuthorizationHeaderFormat());
            // Converts between the two enums by constant name. An engine value whose toString
            // matches no TimeType constant makes valueOf throw IllegalArgumentException, and a
            // null engine expiry time type throws NullPointerException, so create throws instead
            // of returning a partly filled bean.
            webService.setExpiryTimeType(NamedConnectionConstants.TimeType.valueOf(tokenWebService.getExpiryTimeType().toString())); 
            webService.setExpiryTimeFormat(tokenWebService.getExpiryTimeFormat());
            
            // Each key definition pair becomes one SimpleProperty, in the map's iteration order;
            // an empty map gives an empty list, not null.
            Map<String, String> keyDefsMap = tokenWebService.getKeyDefinitions();
            List<SimpleProperty> keyDefs = new ArrayList<SimpleProperty>();
            for (Map.Entry<String,String> entry : keyDefsMap.entrySet()) {
                keyDefs.add(new SimpleProperty(entry.getKey(), entry.getValue()));
                 
            }
            webService.setKeyDefinitions(keyDefs);
            
            List<IParameter> parameters = new ArrayList<IParameter>();
            for (IFMEParameter param : tokenWebService.getParameters()) {
                // ParameterFactory builds the REST form of each engine parameter, and the list
                // keeps the engine's order.
                parameters.add(ParameterFactory.createParameter(param));
            }
            webService.setParameters(parameters);
            
            // Access-token headers are converted the same way as key definitions, one
            // SimpleProperty per map entry.
            Map<String, String> accessTokenHeadersMap = tokenWebService.getAccessTokenHeaders();
            List<SimpleProperty> accessTokenHeaders = new ArrayList<SimpleProperty>();
            for (Map.Entry<String, String> entry : accessTokenHeadersMap.entrySet()) {
                accessTokenHeaders.add(new SimpleProperty(entry.getKey(), entry.getValue()));
            }
            webService.setAccessTokenHeaders(accessTokenHeaders);

            // These engine flags overwrite the field defaults of true for header and false for
            // query-string authorization.
            webService.setSupportHeaderAuthorization(tokenWebService.supportHeaderAuthorization());
            webService.setSupportQueryStringAuthorization(tokenWebService.supportQueryStringAuthorization());
            webService.setApiTokenItemName(tokenWebService.getApiTokenItemName());
                
            return webService;
        }
        return null; 
    }


}

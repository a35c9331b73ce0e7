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
 * Data bean used to represent OAuth v1.x Web Service definitions.
 */
@Marshal(name = "oauthV1WebService")
@ApiModel(value = "OAuth V1 Web Service", parent = IWebService.class)
public class OAuthV1WebService implements IWebService {
    /**
     * type_ holds the service name copied by create. Unlike BasicWebService, there is no fallback
     * for an empty name.
     */
    private String  type_, description_, helpUrl_;
    private String	sourceWebServiceName_;
    private boolean	isDerivedWebService_,
                    isInstalledWebService_;
    private String  markdownDescription_;
    private String  connectionDescription_;
    private String  markdownConnectionDescription_;
    /**
     * This defaults to true, so a bean built without calling the setter reports certificate
     * verification as on. create always overwrites it from the source service.
     */
    private boolean verifySslCert_ = true;
    private String packagePublisher_;
    private String packageName_;
    private boolean isPackage_;
    private WebServiceConnectionType category_;
    /**
     * The consumer key, consumer secret and the four URLs are all optional as far as validate is
     * concerned. Any of them may be null.
     */
    private String consumerKey_;
    private String consumerSecret_;
    private String requestTokenUrl_;
    private String accessTokenUrl_;
    private String authorizationUrl_;
    private String callbackUrl_;

    /**
     * Get the type of Web Service
     *
     * @return The type of Web Service
     */
    public String getType() { return type_; }

    /**
     * Set the type of Web Service
     *
     * @param type The type of Web Service
     */
    public void setType(String type) {  type_ = type; }

    /**
     * Get the user friendly description of the Web Service.
     *
     * @return The user friendly description of the Web Service.
     */
    public String getDescription() { return description_; }

    /**
     * Set the user friendly description of the Web Service.
     *
     * @param description The user friendly description of the Web Service.
     */
    public void setDescription(String description) { description_ = description; }

    /**
     * Get the category of Web Service
     *
     * @return The category of Web Service
     */
    public WebServiceConnectionType getCategory() { return category_; }

    /**
     * Set the category of Web Service
     *
     * @param category The category of Web Service
     */
    public void setCategory(WebServiceConnectionType category) { category_ = category; }

    /**
     * Get the Help URL for the Web Service.
     *
     * @return The Help URL for the Web Service.
     */
    public String getHelpUrl() { return helpUrl_; }

    /**
     * Set the Help URL for the Web Service.
     *
     * @param helpUrl The Help URL for the Web Service.
     */
    public void setHelpUrl(String helpUrl) { helpUrl_ = helpUrl; }

    /**
     * Get the name of the original Web Service for derived Web Services.
     *
     * @return sourceWebServiceName
     */
    public String getSourceWebServiceName() {
        return sourceWebServiceName_;
    }

    /**
     * Set the name of the original Web Service for derived Web Services.
     *
     * @param sourceWebServiceName
     */
    public void setSourceWebServiceName(String sourceWebServiceName) {
        this.sourceWebServiceName_ = sourceWebServiceName;
    }

    /**
     * Get the isDerivedWebService flag value.
     *
     * @return isDerivedWebService
     */
    public boolean getIsDerivedWebService() {
        return isDerivedWebService_;
    }

    /**
     * Set the isDerivedWebService flag.
     *
     * @param isDerivedWebService
     */
    public void setIsDerivedWebService(boolean isDerivedWebService) {
        this.isDerivedWebService_ = isDerivedWebService;
    }

    /**
     * Get the isInstalledWebService flag value.
     *
     * @return isInstalledWebService_
     */
    public boolean getIsInstalledWebService() {
        return isInstalledWebService_;
    }

    /**
     * Set the isInstalledWebService flag.
     *
     * @param isInstalledWebService
     */
    public void setIsInstalledWebService(boolean isInstalledWebService) {
        this.isInstalledWebService_ = isInstalledWebService;
    }

    /**
     * Get the markdown description.
     *
     * @return markdownDescription
     */
    public String getMarkdownDescription() {
        return markdownDescription_;
    }

    /**
     * Set the markdown description.
     *
     * @param markdownDescription
     */
    public void setMarkdownDescription(String markdownDescription) {
        this.markdownDescription_ = markdownDescription;
    }

    /**
     * Get the Connection description.
     *
     * @return connectionDescription
     */
    public String getConnectionDescription() {
        return connectionDescription_;
    }

    /**
     * Set the Connection description.
     *
     * @param connectionDescription
     */
    public void setConnectionDescription(String connectionDescription) {
        this.connectionDescription_ = connectionDescription;
    }

    /**
     * Get the markdown connection description.
     *
     * @return markdownConnectionDescription
     */
    public String getMarkdownConnectionDescription() {
        return markdownConnectionDescription_;
    }

    /**
     * Set the markdown connection description.
     *
     * @param markdownConnectionDescription
     */
    public void setMarkdownConnectionDescription(String markdownConnectionDescription) {
        markdownConnectionDescription_ = markdownConnectionDescription;
    }

    /**
     * Get the verify SSL Certificate Default value.
     *
     * @return The verify SSL Certificate Default value.
     */
    public boolean getVerifySslCertificateDefault() { return verifySslCert_; }

    /**
     * Set the verify SSL Certificate Default value.
     *
     * @param verifySslCertDefault The verify SSL Certificate Default value.
     */
    public void setVerifySslCertificateDefault(boolean verifySslCertDefault) { verifySslCert_ = verifySslCertDefault; }

    @Override
    public String getPackagePublisher() { return packagePublisher_; }
    public void setPackagePublisher(String packagePublisher) { packagePublisher_ = packagePublisher; }

    @Override
    public String getPackageName() { return packageName_; }
    public void setPackageName(String packageName) { packageName_ = packageName; }

    @Override
    public boolean getIsPackage() { return isPackage_; }
    public void setIsPackage(boolean isPackage) { isPackage_ = isPackage; }

    /**
     * The consumer key for this web service
     *
     * @return The consumer key for this web service
     */
    @ApiModelProperty("The consumer key for this web service")
    public String getConsumerKey() { return consumerKey_; }

    /**
     * Sets the consumer key for this web service
     *
     * @param consumerKey The consumer key for this web service
     */
    public void setConsumerKey(String consumerKey) { consumerKey_ = consumerKey;}

    /**
     * The consumer secret for this web service
     *
     * @return The consumer secret for this web service
     */
    @ApiModelProperty("The consumer secret for this web service")
    public String getConsumerSecret() { return consumerSecret_; }

    /**
     * Sets the consumer secret for this web service
     *
     * @param consumerSecret The consumer secret for this web service
     */
    public void setConsumerSecret(String consumerSecret) { consumerSecret_ = consumerSecret;}

    /**
     * The request token URL for this web service
     *
     * @return The request token URL for this web service
     */
    @ApiModelProperty("The request token URL for this web service")
    public String getRequestTokenUrl() { return requestTokenUrl_; }

    /**
     * Sets the request token URL for this web service
     *
     * @param url The request token URL for this web service
     */
    public void setRequestTokenUrl(String url) { requestTokenUrl_ = url;}

    /**
     * The access token URL for this web service
     *
     * @return The access token URL for this web service
     */
    @ApiModelProperty("The access token URL for this web service")
    public String getAccessTokenUrl() { return accessTokenUrl_; }

    /**
     * Sets the access token URL for this web service
     *
     * @param url The access token URL for this web service
     */
    public void setAccessTokenUrl(String url) { accessTokenUrl_ = url;}

    /**
     * The authorization URL for this web service
     *
     * @return The authorization URL for this web service
     */
    @ApiModelProperty("The authorization URL for this web service")
    public String getAuthorizationUrl() { return authorizationUrl_; }

    /**
     * Sets the authorization URL for this web service
     *
     * @param url The authorization URL for this web service
     */
    public void setAuthorizationUrl(String url) { authorizationUrl_ = url;}

    /**
     * The callback URL for this web service
     *
     * @return The callback URL for this web service
     */
    @ApiModelProperty("The callback URL for this web service")
    public String getCallbackUrl() { return callbackUrl_; }

    /**
     * Sets the callback URL for this web service
     *
     * @param url The callback URL for this web service
     */
    public void setCallbackUrl(String url) { callbackUrl_ = url;}

    /**
     * Validates the permitted and required values for the Web Service instance.
     *
     * @param problems List to update with any problems found during validation
     */
    @Override
    public void validate(List<Problem> problems) {
        // Only the type and category are checked. A null or whitespace-only type is reported as
        // required, and no OAuth key, secret or URL is ever required.
        if( type_ == null || type_.trim().isEmpty()) {
            problems.add(Problem.of("type", Reason.required));
        }
        // The category is required even though create always sets it. Beans built some other way
        // may still leave it null.
        if( category_ == null ) {
            problems.add(Problem.of("category", Reason.required));
        }
    }

    /**
     * Method to be used to create a oauthv1 web service data object from an existing FME OAuthv1 Web Service object via the
     * FMEObject API. This facilitates passing the web service data through the FMEObject API without including SWAGGER
     * annotations.</p>
     * <p>
     * Note: if the passed Web Service object is null or not a OAuthv1 Web Service, this method will return null.
     * </p>
     *
     * @param original The source FME OAuthv1 Web Service object to create the OAuthv1 Web Service object from.
     * @return         The OAuthv1 Web Service object instance created from the given OAuthv1 Web Service object.
     */
    public static OAuthV1WebService create(IFMEWebService original) {
        // Both null and any service that is not an OAuth v1 service return null, so callers must
        // check the result before using it.
        if( original == null || !(original instanceof IFMEOAuthV1Service)) {
            return null;
        }
        IFMEOAuthV1Service oauthV1WebService = (IFMEOAuthV1Service) original;
        OAuthV1WebService webService = new OAuthV1WebService();
        // The name is copied as it is. An empty name gives an empty type, which validate then
        // reports as required.
        webService.setType(oauthV1WebService.getName());
        webService.setDescription(oauthV1WebService.getDescription());
        // The category is always OAUTHV1 here, whatever the source service reports.
        webService.setCategory(WebServiceConnectionType.OAUTHV1);
        webService.setHelpUrl(oauthV1WebService.getHelpURL());
        webService.setSourceWebServiceName(oauthV1WebService.getSourceWebServiceName());
        webService.setIsDerivedWebService(oauthV1WebService.isDerivedWebService());
        webService.setIsInstalledWebService(oauthV1WebService.isInstalledWebService());
        webService.setMarkdownDescription(oauthV1WebService.getMarkdownDescription());
        webService.setConnectionDescription(oauthV1WebService.getConnectionDescription());
        webService.setMarkdownConnectionDescription(oauthV1WebService.getMarkdownConnectionDescription());
        webService.setVerifySslCertificateDefault(oauthV1WebService.getVerifySslCertDefault());
        // Each OAuth value is copied one to one. The source's getters spelled "URL" map onto this
        // bean's "Url" setters.
        webService.setConsumerKey(oauthV1WebService.getConsumerKey());
        webService.setConsumerSecret(oauthV1WebService.getConsumerSecret());
        webService.setRequestTokenUrl(oauthV1WebService.getRequestTokenURL());
        webService.setAccessTokenUrl(oauthV1WebService.getAccessTokenURL());
        webService.setAuthorizationUrl(oauthV1WebService.getAuthorizationURL());
        webService.setCallbackUrl(oauthV1WebService.getCallbackURL());
        return webService;
    }

}

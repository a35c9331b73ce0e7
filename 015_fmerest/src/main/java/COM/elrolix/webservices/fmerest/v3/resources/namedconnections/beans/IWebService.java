package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * This is the common view of the web service beans, and Swagger lists four subtypes. Because it
 * extends IBeanValidator, each implementation reports its own problems through validate. Type and
 * category are marked required here, and BasicWebService.validate checks exactly those two fields.
 */
@Marshal(
         name = "webService")
@ApiModel(
          value = "Web Service",
          subTypes = { BasicWebService.class, TokenWebService.class, OAuthWebService.class,
                      OAuthV1WebService.class })
public interface IWebService extends IBeanValidator {

    /**
     * Gets the type of the web service.
     *
     * @return the type of the web service.
     */
    @ApiModelProperty(
                      value = "Type of the web service",
                      required = true)
    public String getType();

    /**
     * Gets the description of the web service.
     *
     * @return the description of the web service.
     */
    @ApiModelProperty(
                      value = "Description of the web service",
                      required = false)
    public String getDescription();

    /**
     * Gets the category of the web service.
     *
     * @return the category of the web service.
     */
    @ApiModelProperty(
                      value = "Category of the web service",
                      required = true)
    public NamedConnectionConstants.WebServiceConnectionType getCategory();

    /**
     * Gets the help url for the web service.
     *
     * @return the help URL for the web service.
     */
    @ApiModelProperty(
                      value = "Help URL of the web service",
                      required = false)
    public String getHelpUrl();

    /**
     * Gets source web service name for the original Web Service.
     *
     * @return the source web service name for the original Web Service.
     */
    @ApiModelProperty(
                      value = "Source name for the original Web Service for derived Web Services",
                      required = false)
    public String getSourceWebServiceName();

    /**
     * Indicates the web service is derived from another source.
     *
     * @return true if it is derived from another source, otherwise return false if it is not.
     */
    @ApiModelProperty(
                      value = "Indicates if the web service is derived from another source.",
                      required = true)
    public boolean getIsDerivedWebService();

    /**
     * Indicates the web service is installed in the server.
     *
     * @return true if it is an installed web service, otherwise return false if it is not.
     */
    @ApiModelProperty(
                      value = "Indicates if the web service is an installed Web Service.",
                      required = true)
    public boolean getIsInstalledWebService();

}

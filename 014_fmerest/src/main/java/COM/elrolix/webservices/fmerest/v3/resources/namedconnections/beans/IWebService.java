/*
 * Declares the read-only view shared by every web service bean, with Swagger annotations marking
 * which properties the REST model requires. It extends IBeanValidator, so each implementation also
 * supplies validate. The interface has no setters: implementations such as BasicWebService add
 * their own. They may also expose extra properties, such as an authentication method, that this
 * interface leaves out.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants.WebServiceConnectionType;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Web Service
 */
@Marshal(name = "webService")
@ApiModel(
        value = "Web Service",
        subTypes = {
                BasicWebService.class,
                TokenWebService.class,
                OAuthWebService.class,
                OAuthV1WebService.class
        }
)
public interface IWebService extends IBeanValidator
{
    @ApiModelProperty(
            value = "Type of the web service",
            required = true
    )
    String getType();

    @ApiModelProperty(
            value = "Description of the web service",
            required = false
    )
    String getDescription();

    // BasicWebService always sets BASIC in create, and its validate requires a non-null value
    // here.
    @ApiModelProperty(
            value = "Category of the web service",
            required = true
    )
    WebServiceConnectionType getCategory();

    @ApiModelProperty(
            value = "Help URL of the web service",
            required = false
    )
    String getHelpUrl();

    // Paired with getIsDerivedWebService; BasicWebService copies both from the core service
    // without checking one against the other.
    @ApiModelProperty(
            value = "Source name for the original Web Service for derived Web Services",
            required = false
    )
    public String getSourceWebServiceName();

    @ApiModelProperty(
            value = "Indicates if the web service is derived from another source.",
            required = true
    )
    public boolean getIsDerivedWebService();

    @ApiModelProperty(
            value = "Indicates if the web service is an installed Web Service.",
            required = true
    )
    public boolean getIsInstalledWebService();

    @ApiModelProperty(
            value = "The optional markdown setup instructions of this Web Service.",
            required = false
    )
    public String getMarkdownDescription();

    @ApiModelProperty(
            value = "The optional markdown connection description of this Web Service.",
            required = false
    )
    public String getConnectionDescription();

    @ApiModelProperty(
            value = "The optional markdown connection description of this Web Service.",
            required = false
    )
    public String getMarkdownConnectionDescription();

    @ApiModelProperty(
            value = "The optional package publisher of this Web Service.",
            required = false
    )
    public String getPackagePublisher();

    @ApiModelProperty(
            value = "The optional package name of this Web Service.",
            required = false
    )
    public String getPackageName();

    // BasicWebService copies this flag from the core service rather than computing it from the
    // publisher and package name.
    @ApiModelProperty(
            value = "True if the Web Service is has a non-empty package publisher and package name, false otherwise.",
            required = false
    )
    public boolean getIsPackage();

    // BasicWebService returns true unless the value is set otherwise.
    @ApiModelProperty(
            value = "Whether connections of this Web Service verify SSL certificates by default.",
            required = false
    )
    public boolean getVerifySslCertificateDefault();
}

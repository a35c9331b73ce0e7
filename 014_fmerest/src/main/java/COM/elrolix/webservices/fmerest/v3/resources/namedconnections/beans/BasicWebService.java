/*
 * Describes a basic web service as a REST bean, filled by the marshaller through its setters or
 * copied from a core IFMEBasicService by create. create copies the descriptive text, package
 * details, derivation flags and SSL default, fixes the category at BASIC and converts the
 * authentication method by enum name. validate checks only type and category, so every other field
 * may be left empty on input. Unlike the named connection beans, this class has no merge step:
 * each value comes straight from its setter or from create.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.fmeserver.api.namedconnection.IFMEBasicService;
import COM.elrolix.fmeserver.api.namedconnection.IFMEWebService;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants.HTTPAuthMethod;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants.WebServiceConnectionType;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Basic Web Service
 */
@Marshal(name = "basicWebService")
@ApiModel(
        value = "Basic Web Service",
        parent = IWebService.class
)
public class BasicWebService implements IWebService
{
    /**
     * create fills this from the core service's name, not a family, and substitutes "Basic" when
     * that name is empty.
     */
    private String type_;
    private String description_;
    private WebServiceConnectionType category_;
    private String helpUrl_;
    /**
     * Name of the web service this one derives from. It is copied independently of
     * isDerivedWebService_, and nothing here keeps the two consistent.
     */
    private String sourceWebServiceName_;
    private boolean isDerivedWebService_;
    private boolean isInstalledWebService_;
    private String markdownDescription_;
    private String connectionDescription_;
    private String markdownConnectionDescription_;
    private String packagePublisher_;
    private String packageName_;
    /**
     * Copied from the core service rather than derived from packagePublisher_ and packageName_, so
     * nothing in this class keeps the three in step.
     */
    private boolean isPackage_;
    /**
     * Starts as true, so a bean the marshaller builds without this property reports that
     * certificates are verified by default; create overwrites it with the core value.
     */
    private boolean verifySslCert_ = true;
    /**
     * Not declared by IWebService and not checked by validate; this class's own getter is the only
     * way it is exposed.
     */
    private HTTPAuthMethod authenticationMethod_;

    @Override
    public String getType()
    {
        return type_;
    }

    public void setType(String type)
    {
        type_ = type;
    }

    @Override
    public String getDescription()
    {
        return description_;
    }

    public void setDescription(String description)
    {
        description_ = description;
    }

    @Override
    public WebServiceConnectionType getCategory()
    {
        return category_;
    }

    public void setCategory(WebServiceConnectionType category)
    {
        category_ = category;
    }

    @Override
    public String getHelpUrl()
    {
        return helpUrl_;
    }

    public void setHelpUrl(String helpUrl)
    {
        helpUrl_ = helpUrl;
    }

    @Override
    public String getSourceWebServiceName()
    {
        return sourceWebServiceName_;
    }

    public void setSourceWebServiceName(String sourceWebServiceName)
    {
        sourceWebServiceName_ = sourceWebServiceName;
    }

    @Override
    public boolean getIsDerivedWebService()
    {
        return isDerivedWebService_;
    }

    public void setIsDerivedWebService(boolean isDerivedWebService)
    {
        isDerivedWebService_ = isDerivedWebService;
    }

    @Override
    public boolean getIsInstalledWebService()
    {
        return isInstalledWebService_;
    }

    public void setIsInstalledWebService(boolean isInstalledWebService)
    {
        isInstalledWebService_ = isInstalledWebService;
    }

    @Override
    public String getMarkdownDescription()
    {
        return markdownDescription_;
    }

    public void setMarkdownDescription(String markdownDescription)
    {
        markdownDescription_ = markdownDescription;
    }

    @Override
    public String getConnectionDescription()
    {
        return connectionDescription_;
    }

    public void setConnectionDescription(String connectionDescription)
    {
        connectionDescription_ = connectionDescription;
    }

    @Override
    public String getMarkdownConnectionDescription()
    {
        return markdownConnectionDescription_;
    }

    public void setMarkdownConnectionDescription(String markdownConnectionDescription)
    {
        markdownConnectionDescription_ = markdownConnectionDescription;
    }

    @Override
    public String getPackagePublisher()
    {
        return packagePublisher_;
    }

    public void setPackagePublisher(String packagePublisher)
    {
        packagePublisher_ = packagePublisher;
    }

    @Override
    public String getPackageName()
    {
        return packageName_;
    }

    public void setPackageName(String packageName)
    {
        packageName_ = packageName;
    }

    @Override
    public boolean getIsPackage()
    {
        return isPackage_;
    }

    public void setIsPackage(boolean isPackage)
    {
        isPackage_ = isPackage;
    }

    @Override
    public boolean getVerifySslCertificateDefault() {
        return verifySslCert_;
    }

    public void setVerifySslCertificateDefault(boolean verifySslCertDefault) {
        verifySslCert_ = verifySslCertDefault;
    }

    @ApiModelProperty(
            value = "The authentication method associated with this web service"
    )
    public HTTPAuthMethod getAuthenticationMethod()
    {
        return authenticationMethod_;
    }

    public void setAuthenticationMethod(HTTPAuthMethod authenticationMethod)
    {
        authenticationMethod_ = authenticationMethod;
    }

    @Override
    public void validate(List<Problem> problems)
    {
        // Type counts as missing when null or whitespace-only, category only when null. Each gap
        // adds one required Problem to the caller's list, type first.
        if (type_ == null || type_.trim().isEmpty())
        {
            problems.add(Problem.of("type", Reason.required));
        }
        if (category_ == null)
        {
            problems.add(Problem.of("category", Reason.required));
        }
    }

    /**
     * Creates a new BasicWebService with the details of the original connection set
     *
     * @param original The fme server api core basic web service
     * @return new basic web service instance
     */
    public static BasicWebService create(IFMEWebService original)
    {
        BasicWebService webService = null;

        // Returns null when original is null or is not an IFMEBasicService; no partly filled bean
        // is produced.
        if (original != null && original instanceof IFMEBasicService)
        {
            IFMEBasicService basicWebService = (IFMEBasicService) original;

            webService = new BasicWebService();


            String actualType;
            // For example, a core service named "" gets the type "Basic", and one named
            // "MyService" keeps that name as its type.
            if (basicWebService.getName().isEmpty())
            {
                actualType = "Basic";
            }
            else
            {
                actualType = basicWebService.getName();
            }
            webService.setType(actualType);
            webService.setDescription(basicWebService.getDescription());
            // The category is fixed here rather than read from the core object, because this bean
            // only ever represents basic services.
            webService.setCategory(WebServiceConnectionType.BASIC);
            webService.setHelpUrl(basicWebService.getHelpURL());
            webService.setSourceWebServiceName(basicWebService.getSourceWebServiceName());
            webService.setIsDerivedWebService(basicWebService.isDerivedWebService());
            webService.setIsInstalledWebService(basicWebService.isInstalledWebService());
            webService.setMarkdownDescription(basicWebService.getMarkdownDescription());
            webService.setConnectionDescription(basicWebService.getConnectionDescription());
            webService.setMarkdownConnectionDescription(basicWebService.getMarkdownConnectionDescription());
            webService.setPackagePublisher(basicWebService.getPackagePublisher());
            webService.setPackageName(basicWebService.getPackageName());
            webService.setIsPackage(basicWebService.isPackage());
            // Replaces the true default set on the field with the core service's value.
            webService.setVerifySslCertificateDefault(basicWebService.getVerifySslCertDefault());
            // Maps the core authentication method to the REST enum by constant name; Enum.valueOf
            // throws IllegalArgumentException if the name has no matching REST constant.
            webService.setAuthenticationMethod(HTTPAuthMethod.valueOf(basicWebService.getAuthenticationMethod().toString()));
        }

        return webService;
    }
}

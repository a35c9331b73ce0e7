package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.fmeserver.api.namedconnection.IFMEBasicService;
import COM.elrolix.fmeserver.api.namedconnection.IFMEWebService;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * REST bean for a basic web service, marshaled as "basicWebService". Swagger documents it as a
 * subtype of IWebService.
 */
@Marshal(
         name = "basicWebService")
@ApiModel(
          value = "Basic Web Service",
          parent = IWebService.class)
public class BasicWebService implements IWebService {

    private String                                  type_;
    private String                                  description_;
    private NamedConnectionConstants.WebServiceConnectionType category_;
    private String                                  helpUrl_;
    private String                                  sourceWebServiceName_;
    private boolean                                 isDerivedWebService_;
    private boolean                                 isInstalledWebService_;

    // HTTP authentication
    private NamedConnectionConstants.HTTPAuthMethod authenticationMethod_;

    /**
     * Gets the type of the web services.
     *
     * @return the type of the web service.
     */
    @Override
    public String getType() {
        return type_;
    }

    /**
     * Sets a type to the web service.
     *
     * @param type a type of the web service.
     */
    public void setType(String type) {
        type_ = type;
    }

    /**
     * Gets the description of the web service.
     *
     * @return a description of the web service.
     */
    @Override
    public String getDescription() {
        return description_;
    }

    /**
     * Sets a description to the web service.
     *
     * @param description a description of the web service.
     */
    public void setDescription(String description) {
        description_ = description;
    }

    /**
     * Gets the category of the web service.
     *
     * @return the category of the web service.
     */
    @Override
    public NamedConnectionConstants.WebServiceConnectionType getCategory() {
        return category_;
    }

    /**
     * Sets a category to the web service.
     *
     * @param category the category of the web service.
     */
    public void setCategory(NamedConnectionConstants.WebServiceConnectionType category) {
        category_ = category;
    }

    /**
     * Gets the help url for the web service.
     *
     * @return the help url for the web service.
     */
    @Override
    public String getHelpUrl() {
        return helpUrl_;
    }

    /**
     * Sets a help url to the web service.
     *
     * @param helpUrl the help url for the web service.
     */
    public void setHelpUrl(String helpUrl) {
        helpUrl_ = helpUrl;
    }

    /**
     * Gets source web service name for the original Web Service.
     *
     * @return the source web service name for the original Web Service.
     */
    @Override
    public String getSourceWebServiceName() {
        return sourceWebServiceName_;
    }

    /**
     * Sets the sourceWebServiceName of original Web Service.
     *
     * @param sourceWebServiceName for original Web Service.
     */
    public void setSourceWebServiceName(String sourceWebServiceName) {
        sourceWebServiceName_ = sourceWebServiceName;
    }

    /**
     * Indicates the web service is derived from another source.
     *
     * @return true if it is derived from another source, otherwise return false if it is not.
     */
    @Override
    public boolean getIsDerivedWebService() {
        return isDerivedWebService_;
    }

    /**
     * Sets a value to the isDerivedWebService flag.
     *
     * @param isDerivedWebService true if it is derived from another source, otherwise set to false
     *            if it is not.
     */
    public void setIsDerivedWebService(boolean isDerivedWebService) {
        isDerivedWebService_ = isDerivedWebService;
    }

    /**
     * Indicates the web service is installed in the server.
     *
     * @return true if it is an installed web service, otherwise return false if it is not.
     */
    @Override
    public boolean getIsInstalledWebService() {
        return isInstalledWebService_;
    }

    /**
     * Sets a value to the isInstalledWebService flag.
     *
     * @param isInstalledWebService true if it is installed on the Server, otherwise set to false if
     *            it is not.
     */

    public void setIsInstalledWebService(boolean isInstalledWebService) {
        isInstalledWebService_ = isInstalledWebService;
    }

    /**
     * Get authentication method.
     *
     * @return the authentication method.
     */
    @ApiModelProperty(value = "The authentication method associated with this web service")
    public NamedConnectionConstants.HTTPAuthMethod getAuthenticationMethod() {
        // This property is not part of IWebService, so among these beans only basic services
        // expose an authentication method.
        return authenticationMethod_;
    }

    /**
     * Set authentication method.
     *
     * @param authenticationMethod the authentication method.
     */
    public void setAuthenticationMethod(NamedConnectionConstants.HTTPAuthMethod authenticationMethod) {
        authenticationMethod_ = authenticationMethod;
    }

    /**
     * Problems are appended to the list instead of being thrown. Only a blank type or a missing
     * category is reported, and every other field is optional.
     */
    @Override
    public void validate(List<Problem> problems) {
        if (type_ == null || type_.trim().isEmpty()) {
            problems.add(Problem.of("type", Reason.required));
        }

        if (category_ == null) {
            problems.add(Problem.of("category", Reason.required));
        }
    }

    /**
     * Returns null when the source is null or is not an IFMEBasicService, so callers must handle a
     * null result.
     */
    public static BasicWebService create(IFMEWebService original) {
        if (original != null && original instanceof IFMEBasicService) {
            IFMEBasicService basicWebService = (IFMEBasicService) original;
            BasicWebService webService = new BasicWebService();
            // A basic web service with an empty name gets "Basic" as its type.
            String actualType;
            if (basicWebService.getName().isEmpty()) {
                actualType = "Basic";
            }
            else {
                actualType = basicWebService.getName();
            }
            webService.setType(actualType);
            webService.setDescription(basicWebService.getDescription());
            // The category is always BASIC, whatever the source reports.
            webService.setCategory(NamedConnectionConstants.WebServiceConnectionType.BASIC);
            webService.setHelpUrl(basicWebService.getHelpURL());
            webService.setSourceWebServiceName(basicWebService.getSourceWebServiceName());
            webService.setIsDerivedWebService(basicWebService.isDerivedWebService());
            webService.setIsInstalledWebService(basicWebService.isInstalledWebService());
            // The method is mapped by constant name. Each API authentication method needs a
            // same-named HTTPAuthMethod constant, or valueOf throws IllegalArgumentException. The
            // source's method must not be null.
            webService.setAuthenticationMethod(
                    NamedConnectionConstants.HTTPAuthMethod.valueOf(
                            basicWebService.getAuthenticationMethod().toString()));
            return webService;
        }
        else {
            return null;
        }
    }
}

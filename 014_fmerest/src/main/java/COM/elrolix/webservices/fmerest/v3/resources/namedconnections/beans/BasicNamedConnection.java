/*
 * Holds a basic (user name and password) named connection as a REST bean. The marshaller fills it
 * through its setters, or create copies every field from a core connection and converts its
 * authentication method by enum name. On update, mergeSettingsFrom fills the fields the request
 * left blank from the stored connection. validate then reports each required field that is still
 * missing as a Problem. Merging before validating lets a partial update pass the required checks,
 * because the merge fills the blanks that validate would flag.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.fmeserver.api.namedconnection.IFMEBasicConnection;
import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants.HTTPAuthMethod;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants.NamedConnectionType;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Basic Named Connection
 */
@Marshal(name = "basicNamedConnection")
@ApiModel(
        value = "Basic Named Connection",
        parent = INamedConnection.class
)
public class BasicNamedConnection implements INamedConnection
{
    private String name_;
    private String type_;
    private String id_;
    private String owner_;
    /**
     * Never carried over by mergeSettingsFrom, so the request's value wins, or false when the
     * request did not set it.
     */
    private boolean sharable_;
    /**
     * Always BASIC when the bean is built by create.
     */
    private NamedConnectionType category_;
    private String userName_;
    /**
     * Optional: validate does not require it, and mergeSettingsFrom restores it from the stored
     * connection only when it is null.
     */
    private String password_;
    private HTTPAuthMethod authenticationMethod_;

    @Override
    public String getName()
    {
        return name_;
    }

    public void setName(String name)
    {
        name_ = name;
    }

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
    public NamedConnectionType getCategory()
    {
        return category_;
    }

    public void setCategory(NamedConnectionType category)
    {
        category_ = category;
    }

    @ApiModelProperty(
            value = "User name",
            required = true
    )
    public String getUserName()
    {
        return userName_;
    }

    public void setUserName(String userName)
    {
        userName_ = userName;
    }

    @ApiModelProperty(
            value = "Password",
            required = false
    )
    public String getPassword()
    {
        return password_;
    }

    public void setPassword(String password)
    {
        password_ = password;
    }

    @ApiModelProperty(
            value = "HTTP authentication method",
            required = true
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
    public String getID()
    {
        return id_;
    }

    public void setID(String id)
    {
        id_ = id;
    }

    @Override
    public String getOwner()
    {
        return owner_;
    }

    public void setOwner(String owner)
    {
        owner_ = owner;
    }

    @Override
    public boolean getSharable()
    {
        return sharable_;
    }

    public void setSharable(boolean sharable)
    {
        sharable_ = sharable;
    }

    @Override
    public void mergeSettingsFrom(INamedConnection original)
    {
        // Only another BasicNamedConnection is merged; any other INamedConnection leaves this
        // instance unchanged.
        if (original instanceof BasicNamedConnection)
        {
            BasicNamedConnection basicNamedConnection = (BasicNamedConnection) original;

            // ID, name and type count as missing when null or whitespace-only, so a name of "  "
            // is replaced by the stored name.
            if (id_ == null || id_.trim().isEmpty())
            {
                id_ = basicNamedConnection.getID();
            }
            if (category_ == null)
            {
                category_ = basicNamedConnection.getCategory();
            }
            if (name_ == null || name_.trim().isEmpty())
            {
                name_ = basicNamedConnection.getName();
            }
            if (type_ == null || type_.trim().isEmpty())
            {
                type_ = basicNamedConnection.getType();
            }
            // The credential fields and the authentication method are replaced only when null, so
            // an empty string sent as the password is kept as an empty password instead of falling
            // back to the stored one.
            if (userName_ == null)
            {
                userName_ = basicNamedConnection.getUserName();
            }
            if (password_ == null)
            {
                password_ = basicNamedConnection.getPassword();
            }
            if (authenticationMethod_ == null)
            {
                authenticationMethod_ = basicNamedConnection.getAuthenticationMethod();
            }

        }
    }

    @Override
    public void validate(List<Problem> problems)
    {
        // Appends one required Problem per missing field, in the order category, name, type,
        // userName, authenticationMethod. Password, ID and owner are not checked, and nothing
        // already in the list is removed.
        if (category_ == null)
        {
            problems.add(Problem.of("category", Reason.required));
        }
        if (name_ == null || name_.trim().isEmpty())
        {
            problems.add(Problem.of("name", Reason.required));
        }
        if (type_ == null || type_.trim().isEmpty())
        {
            problems.add(Problem.of("type", Reason.required));
        }
        if (userName_ == null)
        {
            problems.add(Problem.of("userName", Reason.required));
        }
        if (authenticationMethod_ == null)
        {
            problems.add(Problem.of("authenticationMethod", Reason.required));
        }
    }

    /**
     * Creates a new BasicNamedConnection with the details of the original connection set
     *
     * @param original The fme server api core basic named connection
     * @return new basic named connection instance
     */
    public static BasicNamedConnection create(IFMENamedConnection original)
    {
        BasicNamedConnection conn = null;

        // Returns null for a null original or for any core connection that is not an
        // IFMEBasicConnection.
        if (original != null && original instanceof IFMEBasicConnection)
        {
            IFMEBasicConnection basicNamedConnection = (IFMEBasicConnection) original;

            conn = new BasicNamedConnection();

            conn.setCategory(NamedConnectionType.BASIC);
            conn.setName(basicNamedConnection.getName());

            String actualType;
            // An empty family becomes the type "Basic": family "" gives type "Basic", while family
            // "HTTP" stays "HTTP".
            if (basicNamedConnection.getFamily().isEmpty())
            {
                actualType = "Basic";
            }
            else
            {
                actualType = basicNamedConnection.getFamily();
            }
            conn.setType(actualType);

            conn.setID(basicNamedConnection.getID());
            conn.setOwner(basicNamedConnection.getOwner());
            conn.setSharable(basicNamedConnection.isShareable());
            conn.setUserName(basicNamedConnection.getUserName());
            conn.setPassword(basicNamedConnection.getPassword());
            // Converts between the core and REST enums by constant name; Enum.valueOf throws
            // IllegalArgumentException if the core name has no matching REST constant.
            conn.setAuthenticationMethod(HTTPAuthMethod.valueOf(basicNamedConnection.getAuthenticationMethod().toString()));
        }

        return conn;
    }

}

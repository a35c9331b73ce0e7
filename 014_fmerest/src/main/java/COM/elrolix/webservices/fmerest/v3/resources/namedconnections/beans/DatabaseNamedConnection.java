/*
 * Represents a database named connection whose settings are a list of name/value parameters rather
 * than fixed fields. create builds it from a core IFMEDatabaseConnection and decodes the values of
 * any parameters named in encodedParams with WWJDParser. mergeSettingsFrom fills a blank ID,
 * category, name or type from the stored connection and, when the type is unchanged, adds the
 * stored parameters the request did not supply. validate then requires category, name, type and at
 * least one parameter. setParameters, merging and getParameters all work directly on the shared
 * params_ list.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.fmeserver.api.namedconnection.IFMEDatabaseConnection;
import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnection;
import COM.elrolix.utility.WWJDParser;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.SimpleProperty;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants.NamedConnectionType;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Database Named Connection
 */
@Marshal(name = "databaseNamedConnection")
@ApiModel(
        value = "Database Named Connection",
        parent = INamedConnection.class
)
public class DatabaseNamedConnection implements INamedConnection
{
    private String name_;
    private String type_;
    private String id_;
    private String owner_;
    private boolean sharable_;
    private NamedConnectionType category_;
    /**
     * Starts empty, so getParameters never returns null for a new bean; the list is returned and
     * extended in place and is never replaced.
     */
    private List<SimpleProperty> params_ = new ArrayList<>();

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

    @Wrapped(child = "parameter", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(
            value = "Parameters for a database connection",
            required = true
    )
    public Collection<SimpleProperty> getParameters()
    {
        // Returns the live list, so any change a caller makes to it shows up in this bean.
        return params_;
    }

    public void setParameters(Collection<SimpleProperty> parameters)
    {
        // Appends to whatever the list already holds instead of replacing it; calling this twice
        // with [host] gives [host, host].
        params_.addAll(parameters);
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
        if (original instanceof DatabaseNamedConnection)
        {
            DatabaseNamedConnection dbNamedConnection = (DatabaseNamedConnection) original;
            // Computed before type_ is filled below, so it reflects the type the request sent. A
            // null type keeps the stored parameters in play, while a different type, including an
            // empty or blank one, skips parameter merging entirely.
            boolean replaceProps = type_ != null && !type_.equalsIgnoreCase(dbNamedConnection.getType());

            // ID, name and type are filled only when null or whitespace-only; owner and sharable
            // are never merged.
            if (id_ == null || id_.trim().isEmpty())
            {
                id_ = dbNamedConnection.getID();
            }
            if (category_ == null)
            {
                category_ = dbNamedConnection.getCategory();
            }
            if (name_ == null || name_.trim().isEmpty())
            {
                name_ = dbNamedConnection.getName();
            }
            if (type_ == null || type_.trim().isEmpty())
            {
                type_ = dbNamedConnection.getType();
            }

            // adds any named connection parameters that aren't part of this database named connection and retains all
            // the named connection parameters specified in mergeSettings when the database configuration type isn't changed
            // else it replaces all the existing database named connection parameters with the provided
            // named connection parameters.
            if (!replaceProps){
                // Names match ignoring case, and the request's value wins. For example, request
                // [host=a] and stored [Host=b, port=5432] give [host=a, port=5432]. Stored
                // parameters are appended after the request's own, as the same SimpleProperty
                // objects.
                for (SimpleProperty origParam : dbNamedConnection.getParameters())
                {
                    boolean paramExists = false;
                    for (SimpleProperty thisParam : params_)
                    {
                        if (thisParam.getName().equalsIgnoreCase(origParam.getName()))
                        {
                            paramExists = true;
                            break;
                        }
                    }
                    if (!paramExists)
                    {
                        params_.add(origParam);
                    }
                }
            }
        }
    }

    @Override
    public void validate(List<Problem> problems)
    {
        // A parameter list that is still empty after merging is reported as "parameters required";
        // individual parameter names and values are not checked.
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
        if (params_ == null || params_.isEmpty())
        {
            problems.add(Problem.of("parameters", Reason.required));
        }
    }

    /**
     * Creates a new DatabaseNamedConnection with the details of the original connection set
     *
     * @param original The fme server api core database named connection
     * @param encodedParams Set of parameter names for which values should be decoded before adding to the bean, may be null
     *
     * @return new database named connection instance
     */
    public static DatabaseNamedConnection create(IFMENamedConnection original, Set<String> encodedParams)
    {
        DatabaseNamedConnection conn = null;

        // Returns null when original is null or is not an IFMEDatabaseConnection.
        if (original != null && original instanceof IFMEDatabaseConnection)
        {
            IFMEDatabaseConnection dbNamedConnection = (IFMEDatabaseConnection) original;

            conn = new DatabaseNamedConnection();

            conn.setCategory(NamedConnectionType.DATABASE);
            conn.setName(dbNamedConnection.getName());
            // Unlike the basic bean, the family is used as the type as is, with no fallback for an
            // empty value.
            conn.setType(dbNamedConnection.getFamily());
            conn.setID(dbNamedConnection.getID());
            conn.setOwner(dbNamedConnection.getOwner());
            conn.setSharable(dbNamedConnection.isShareable());

            List<SimpleProperty> params = new ArrayList<SimpleProperty>();
            // Parameters follow the iteration order of the core name/value map.
            for (Map.Entry<String, String> param : dbNamedConnection.getNameValues().entrySet())
            {
                String paramName = param.getKey();
                String paramValue = param.getValue();

                // Decode the value if this is flagged for WWJD decoding
                if (encodedParams != null && encodedParams.contains(paramName))
                {
                    paramValue = WWJDParser.wwjdDecode(paramValue);
                }

                params.add(new SimpleProperty(paramName, paramValue));
            }
            // The new bean's list is still empty, so the append in setParameters yields exactly
            // these parameters.
            conn.setParameters(params);
        }

        return conn;
    }
}

/*
 * Binds a server transformation request to a bean. The constructor turns the request's published
 * values into instances, typed by the workspace's definitions when it is known and raw otherwise.
 * The setters write each change back into the request at once. The parameters map mirrors the
 * request's published values by name, and both directive beans are views over the same request, so
 * the request always holds the state that gets submitted. validate checks only the parameter
 * instances.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.beans;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam.IInstance;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam.ParameterFactory;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam.RawInstance;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A transformation request: published parameter values and directives. The values are kept in
 * the wrapped server request, which is what the transformation manager receives; published
 * parameters are bound to the workspace's definitions when the workspace is known.
 */
@Marshal(name = "request")
public class Request implements IBeanValidator
{
    @Hide
    public final IFMETransformationRequest original;

    /**
     * May be null; without it published parameters are kept as raw values.
     */
    @Hide
    public final IFMEWorkspace workspace;

    /**
     * Keyed by parameter name in insertion order. It holds every instance that was set, including
     * ones whose raw value is null and so never reached the request.
     */
    private final Map<String, IInstance> parameters = new LinkedHashMap<String, IInstance>();
    /**
     * Both views are built once over original and never replaced; their setters copy into them
     * instead.
     */
    private final TMDirectives tmdirectives;
    private final NMDirectives nmdirectives;

    protected Request(IFMETransformationRequest original, IFMEWorkspace workspace)
    {
        this.original = original;
        this.workspace = workspace;
        tmdirectives = new TMDirectives(original);
        nmdirectives = new NMDirectives(original);

        // A request with no published values leaves the map empty.
        Map<String, String> values = original.getPublishedParameters();
        if (values != null)
            for (Map.Entry<String, String> e : values.entrySet())
            {
                IInstance instance = createPublishedParameter(e.getKey());
                instance.setRawValue(e.getValue());
                parameters.put(instance.getName(), instance);
            }
    }

    /**
     * A null request gives null.
     */
    public static Request create(IFMETransformationRequest original)
    {
        return create(original, null);
    }

    public static Request create(IFMETransformationRequest original, IFMEWorkspace workspace)
    {
        return original == null ? null : new Request(original, workspace);
    }

    @ApiModelProperty(value = "Transformation manager directives")
    public TMDirectives getTMDirectives()
    {
        return tmdirectives;
    }

    /**
     * Copies the given directives into the existing view through apply, which keeps it bound to
     * this request; null is ignored.
     */
    public void setTMDirectives(TMDirectives directives)
    {
        if (directives != null)
            tmdirectives.apply(directives);
    }

    @ApiModelProperty(value = "Notification manager directives")
    public NMDirectives getNMDirectives()
    {
        return nmdirectives;
    }

    public void setNMDirectives(NMDirectives directives)
    {
        if (directives != null)
            nmdirectives.apply(directives);
    }

    @Wrapped(child = "parameter", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Published parameter values; omitted ones take the workspace defaults")
    public Collection<IInstance> getPublishedParameters()
    {
        // Returns a copy, so callers cannot change the parameter map through it.
        return new ArrayList<IInstance>(parameters.values());
    }

    /**
     * Replaces all published parameter values of the request.
     */
    public void setPublishedParameters(Collection<IInstance> instances)
    {
        // Replaces rather than merges: parameters missing from the new collection disappear from
        // both the map and the request. With duplicate names the last instance wins, and an
        // instance with a null raw value is kept and validated but not sent to the request.
        parameters.clear();
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (instances != null)
            for (IInstance instance : instances)
            {
                parameters.put(instance.getName(), instance);
                String sRaw = instance.getRawValue();
                if (sRaw != null)
                    values.put(instance.getName(), sRaw);
            }
        // The request's published values are replaced as a whole by the collected map.
        original.setPublishedParameters(values);
    }

    public void addPublishedParameter(IInstance instance)
    {
        // Adds or replaces by name. A null raw value leaves whatever the request already held
        // under that name.
        parameters.put(instance.getName(), instance);
        String sRaw = instance.getRawValue();
        if (sRaw != null)
            original.setPublishedParameter(instance.getName(), sRaw);
    }

    /**
     * Adds the published parameter from its raw (encoded) value.
     */
    public void addPublishedParameter(String sName, String sRawValue)
    {
        IInstance instance = createPublishedParameter(sName);
        instance.setRawValue(sRawValue);
        addPublishedParameter(instance);
    }

    /**
     * A new, empty value for the named published parameter: bound to the workspace's definition of
     * the parameter, or raw when the workspace is unknown or does not define it.
     */
    public IInstance createPublishedParameter(String sName)
    {
        if (workspace != null)
        {
            // The first parameter whose name matches exactly wins. A workspace with no parameter
            // list falls through to a raw instance.
            List<IFMEParameter> params = workspace.getParameters();
            if (params != null)
                for (IFMEParameter p : params)
                    if (sName.equals(p.getName()))
                        return ParameterFactory.createInstance(p);
        }
        return new RawInstance(sName);
    }

    /**
     * The engine directives of the request, by name; changes go to the request.
     */
    @Hide
    public Map<String, String> getFMEDirectives()
    {
        return original.getFMEDirectives();
    }

    @Override
    public void validate(List<Problem> problems)
    {
        // Each instance adds its own problems to the list under the "publishedParameters" field.
        for (IInstance instance : parameters.values())
            instance.validate(problems, "publishedParameters");
    }

    @Override
    public String toString()
    {
        return "Request( publishedParameters=" + parameters.values() + ", TMDirectives=" + tmdirectives
               + ", NMDirectives=" + nmdirectives + " )";
    }
}

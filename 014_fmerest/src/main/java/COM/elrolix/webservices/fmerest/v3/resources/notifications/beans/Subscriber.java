package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.notification.IFMESubscriber;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.ParameterModelUtils;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.IParameter;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Object model that describes an FME Server communications target object, known as a subscriber,
 * on the relay channel of the FME Server Relay Service (known as the notifier).
 * This object describes the parameters that can/need to be provided by an external client to
 * configure the subscriber.
 */
@Marshal(name = "subscriber")
public class Subscriber extends AbstractPublisherSubscriber
{

    //=========== Instance data ===================================================================

    /** An object wrapper for an externally defined FME subscriber on/from the FME server core. */
    private IFMESubscriber original;

    /** A cached access of the subscriber's parameters. */
    private List<IParameter> parameters = null;


    /**
     * Creates an object model wrapper.
     *
     * @param subscriber the subscriber to wrap
     */
    protected Subscriber(IFMESubscriber subscriber)
    {
        // Stores the reference without a null check. Use create, which returns null for a null
        // subscriber.
        original = subscriber;
    }


    /** {@inheritDoc} */
    @Override
    @ApiModelProperty(value = "Unique name of the subscriber", required = true)
    public String getName()
    {
        return original.getName();
    }


    /** {@inheritDoc} */
    @Override
    @ApiModelProperty(value = "Human readable name of the subscriber", required = true)
    public String getDisplayName()
    {
        return original.getDisplayName();
    }


    /**
     * Returns a copy of a list of parameter objects that, the currently wrapped, subscriber defines.
     *
     * @return a list of parameter objects.
     */
    @Override
    @Wrapped(child = "parameter", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "The set of parameters defined for the subscriber", required = true)
    public Collection<IParameter> getParameters()
    {
        // Builds the list once, from the FMESUBSCRIBERSCHEMA properties, on the first call. Later
        // schema changes on the wrapped subscriber are not seen. Every call returns the same
        // cached list.
        if (parameters == null)
        {
            List<IFMEProperty> props =
                original.getPropertyAccessor().getAllPropertyObjects("FMESUBSCRIBERSCHEMA");
            parameters = ParameterModelUtils.getParameters(props);
        }

        return parameters;
    }


    /** {@inheritDoc} */
    @Override
    public Set<String> propertyNames()
    {
        // Builds a new set on each call, so duplicate names collapse to one. Changes to the
        // returned set do not reach the subscriber.
        return new HashSet<String>(
                original.getPropertyAccessor().getAllPropertyNames("FMESUBSCRIBERSCHEMA"));
    }


    /**
     * Returns a wrapped subscriber object for an original IFMESubscriber object.
     *
     * @param original object to wrap
     * @return the wrapped subscriber object, or null if the original object is null
     */
    public static Subscriber create(IFMESubscriber original)
    {
        // A null subscriber gives null, not a wrapper.
        return (original == null) ? null : new Subscriber(original);
    }

}

package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.relay.IFMEPublisher;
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
 * Represents an immutable object model that describes an FME Server communications source object,
 * known as a publisher, for publishing on the relay channel through the FME Server Relay Service
 * (known as the notifier). This object describes the parameters that can/need to be provided by
 * an external client to publish on the relay channel.
 */
@Marshal(name = "publisher")
public class Publisher extends AbstractPublisherSubscriber
{

    //=========== Instance data ===================================================================

    /** An object wrapper for an externally defined FME publisher on/from the FME server core. */
    private IFMEPublisher original;

    /** A cached access to the publisher's parameters. */
    private List<IParameter> parameters;


    /**
     * Constructs an object wrapper.
     *
     * @param publisher the publisher to wrap
     */
    protected Publisher(IFMEPublisher publisher)
    {
        // Stores the reference without a null check. Use create, which returns null for a null
        // publisher, so no wrapper exists whose getters would fail.
        original = publisher;
    }


    /** {@inheritDoc} */
    @Override
    @ApiModelProperty(value = "Unique name of the publisher", required = true)
    public String getName()
    {
        return original.getName();
    }


    /** {@inheritDoc} */
    @Override
    @ApiModelProperty(value = "Human readable name of the publisher", required = true)
    public String getDisplayName()
    {
        return original.getDisplayName();
    }


    /**
     * Returns a copy of a list of parameter objects that, the currently wrapped, publisher defines.
     *
     * @return a list of parameters that the wrapped publisher defines.
     */
    @Override
    @Wrapped(child = "parameter", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "The set of parameters defined for the publisher", required = true)
    public Collection<IParameter> getParameters()
    {
        // Builds the list once, from the FMEPUBLISHERSCHEMA properties, on the first call. Later
        // changes to the wrapped publisher's schema are not seen by this instance. Every call
        // returns the same cached list.
        if (parameters == null)
        {
            List<IFMEProperty> props = original.getPropertyAccessor()
                    .getAllPropertyObjects("FMEPUBLISHERSCHEMA");

            parameters = ParameterModelUtils.getParameters(props);
        }

        return parameters;
    }


    /** {@inheritDoc} */
    @Override
    public Set<String> propertyNames()
    {
        // Builds a new set on each call, so duplicate names collapse to one. Changes to the
        // returned set do not reach the publisher.
        return new HashSet<String>(
                original.getPropertyAccessor().getAllPropertyNames("FMEPUBLISHERSCHEMA"));
    }


    /**
     * Returns an object wrapper for an externally defined FME publisher.
     * <p>
     * Returns null if the argument is null.
     *
     * @param publisher the publisher to wrap
     * @return an object wrapper for an externally defined FME publisher
     *         (returns null if argument is null)
     */
    public static Publisher create(IFMEPublisher publisher)
    {
        // A null publisher gives null, not a wrapper.
        return (publisher == null) ? null : new Publisher(publisher);
    }

}

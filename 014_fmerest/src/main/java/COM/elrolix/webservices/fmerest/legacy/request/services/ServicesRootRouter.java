/*
 * Wires up the /services endpoints. It holds the serialization profile shared by the three
 * handlers and returns those handlers with their path patterns. Each handler's constructor reads
 * serprops to build its own profile, so serprops must be set up and compiled before the handlers
 * are created.
 */
package COM.elrolix.webservices.fmerest.legacy.request.services;

import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.webservices.fmerest.legacy.library.request.HandlerDescriptor;
import COM.elrolix.webservices.fmerest.legacy.library.request.RootRouter;
import COM.elrolix.webservices.fmerest.legacy.request.services.beans.Service;

import java.beans.IntrospectionException;

/**
 * This object describes the backbone structure of
 * all of the /services calls
 */
public class ServicesRootRouter extends RootRouter {

    /**
     * This field is package-private so the handler constructors in this package can start their
     * own profiles from it.
     */
    final SerializationProps serprops;


    public ServicesRootRouter() throws IntrospectionException {
        super();

        this.serprops = new SerializationProps(super.getSerializationProps());

        //common class settings
        serprops.tagClass(Service.class);
        // Hiding the wrapper's original property keeps the raw IFMEService out of every response.
        serprops.hideProps(Service.class, "original");

        serprops.compile();
    }


    @Override
    protected HandlerDescriptor[] getRequestHandlers() {
        try {
            // RootRequest takes an optional name. BasePropertyRequest needs a service and a
            // property segment, with the property drawn from BaseProperty.
            // RegistrationFlagsRequest has an optional service, then "flags", then an optional
            // flag drawn from FlagType.
            return new HandlerDescriptor[]{
                        new RootRequest(this, "/[ <name> ]"),
                        new BasePropertyRequest(this, buildPathPattern("/< service >/< property : {0} >", Service.BaseProperty.class)),
                        new RegistrationFlagsRequest(this, buildPathPattern("/[ <service> ]/flags/[ < property : {0} > ]", RegistrationFlagsRequest.FlagType.class)) };
        } catch (IntrospectionException e) {
            // The handler constructors declare IntrospectionException, which this method cannot
            // throw, so it is rethrown unchecked with the cause kept.
            throw new IllegalArgumentException(e);
        }
    }

}

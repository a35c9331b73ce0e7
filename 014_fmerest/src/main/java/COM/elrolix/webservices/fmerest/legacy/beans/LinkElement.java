package COM.elrolix.webservices.fmerest.legacy.beans;

import COM.elrolix.web.marshaling.annotation.CharCase;
import COM.elrolix.webservices.CharacterCase;

/**
 * Link Bean, used to describe a resource path.
 */
public class LinkElement {

    // Name of resource.
    private final String name;
    // URI for resource.
    private final String uri;

    /**
     * Both values are stored as given with no null check and cannot change after construction.
     */
    public LinkElement(String sName, String sURI) {
        name = sName;
        uri = sURI;
    }

    /** Returns the name of the resource */
    public String getName() {
        return name;
    }

    /** Returns the URI for the resource. */
    @CharCase(CharacterCase.LowerCase)
    public String getURI() {
        return uri;
    }
}

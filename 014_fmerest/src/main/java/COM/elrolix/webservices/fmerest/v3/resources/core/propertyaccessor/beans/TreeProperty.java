/*
 * Marshals an IFMEProperty like CategoryProperty but leaves out the category. Lists that are
 * already grouped by category use it.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Serialized;

/**
 * Marshall FMEProperty/IFMEProperty using Bean Conventions, without the category
 */
@Serialized
public class TreeProperty extends CategoryProperty {

    protected TreeProperty(IFMEProperty property) {
        super(property);
    }

    public static TreeProperty create(IFMEProperty property) {
        return property == null ? null : new TreeProperty(property);
    }

    /**
     * Overridden only to attach Hide. Java callers still get the real category back.
     */
    @Override
    @Hide
    public String getCategory() {
        return super.getCategory();
    }
}

/*
 * Wraps an IFMEService as a bean that can be serialized and bound to requests. Each getter and
 * setter forwards straight to the wrapped object, so changes are made on it in place. They last
 * only when a caller passes getOriginal back to the repository. Registration flags live in an
 * inner class bound to the same wrapped service. Instances come only from wrap, which maps null to
 * null, or from create, which asks a session for a new service.
 */
package COM.elrolix.webservices.fmerest.legacy.request.services.beans;

import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMEService;

import java.text.MessageFormat;

/**
 * Wrapper class to represent a service object
 */
public class Service {

    /**
     * List of properties which can be browsed individually
     */
    public static enum BaseProperty {
        /**
         * The constant names match the bean properties: displayName maps to getDisplayName and
         * URLPattern to getURLPattern. BasePropertyRequest relies on this when it tags one
         * property by enum name.
         */
        name, displayName, description, URLPattern, enabled;

        /**
         * This lets the property segment of a path match in any case. Unknown or null input throws
         * IllegalArgumentException.
         */
        public static BaseProperty valueNoCaseOf(String sPropertyName) {
            for (BaseProperty enProp : values()) {
                if (enProp.name().equalsIgnoreCase(sPropertyName))
                    return enProp;
            }

            throw new IllegalArgumentException(MessageFormat.format("No enum constant {0} for class {1}", sPropertyName,  BaseProperty.class));
        }
    }



    /**
     * Structure to handle the get/set mechanism of the registration flags
     */
    public class RegistrationFlags {

        /**
         * Because this is a non-static inner class, each getter and setter reads or writes the
         * enclosing Service's original, so no flag value is held in this object.
         */
        public boolean isWorkspaces() {
            return original.getIsItemRegistrationAllowed(IFMEItem.ItemType.WORKSPACE);
        }

        public boolean isTemplates() {
            return original.getIsItemRegistrationAllowed(IFMEItem.ItemType.TEMPLATE);
        }

        public boolean isCustomFormats() {
            return original.getIsItemRegistrationAllowed(IFMEItem.ItemType.CUSTOMFORMAT);
        }

        public boolean isCustomTransformers() {
            return original.getIsItemRegistrationAllowed(IFMEItem.ItemType.CUSTOMTRANSFORM);
        }


        /**
         * The setters change only the in-memory service; a repository update is needed to keep the
         * change.
         */
        public void setWorkspaces(boolean allowed) {
            original.setIsItemRegistrationAllowed(IFMEItem.ItemType.WORKSPACE, allowed);

        }

        public void setTemplates(boolean allowed) {
            original.setIsItemRegistrationAllowed(IFMEItem.ItemType.TEMPLATE, allowed);
        }

        public void setCustomFormats(boolean allowed) {
            original.setIsItemRegistrationAllowed(IFMEItem.ItemType.CUSTOMFORMAT, allowed);
        }

        public void setCustomTransformers(boolean allowed) {
            original.setIsItemRegistrationAllowed(IFMEItem.ItemType.CUSTOMTRANSFORM, allowed);
        }
    }



    private final IFMEService original;
    /**
     * The flags object is created once per wrapper, so getRegistrationTypes returns the same
     * instance on every call.
     */
    private final RegistrationFlags flags;


    /**
     * The constructor is private, so instances come only from wrap or create.
     */
    private Service(IFMEService service) {
        this.original = service;
        flags = new RegistrationFlags();
    }

    public static Service wrap(IFMEService object) {
        // A null input gives a null result, which lets request handlers treat the result as the
        // test for a missing service.
        return object==null ? null : new Service(object);
    }

    public static Service create(IFMEServerSession session) {
        return new Service(session.createService());
    }


    public String getName() {
        return original.getName();
    }

    public void setName(String name) {
        original.setName(name);
    }

    public String getDisplayName() {
        return original.getDisplayName();
    }

    public void setDisplayName(String displayName) {
        original.setDisplayName(displayName);
    }

    public String getDescription() {
        return original.getDescription();
    }

    public void setDescription(String description) {
        original.setDescription(description);
    }

    public String getURLPattern() {
        return original.getURLPattern();
    }

    public void setURLPattern(String urlPattern) {
        original.setURLPattern(urlPattern);
    }

    public boolean isEnabled() {
        return original.getIsEnabled();
    }

    public void setEnabled(boolean isEnabled) {
        original.setIsEnabled(isEnabled);
    }

    public RegistrationFlags getRegistrationTypes() {
        return flags;
    }


	/**
	 * Exposes the wrapped object for repository calls such as updateService. The router hides it
	 * from serialization.
	 */
	public IFMEService getOriginal() {
		return original;
	}

}

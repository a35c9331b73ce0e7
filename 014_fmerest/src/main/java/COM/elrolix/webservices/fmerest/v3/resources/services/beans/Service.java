/*
 * Exposes a server-side service object as a marshalable bean. Every getter and setter forwards
 * straight to the wrapped object, so a setter changes that object in place and a later getter sees
 * the change. The "registers" map is rebuilt on each read from the item-type enumeration. validate
 * adds a problem to the caller's list for a blank name or a blank display name.
 */
package COM.elrolix.webservices.fmerest.v3.resources.services.beans;

import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMEService;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.PropertyAccessor;

import com.wordnik.swagger.annotations.ApiAllowableValues;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Marshal(name = "service")
public class Service implements IBeanValidator {
    /**
     * Hidden from marshaling, so only the accessor methods below shape the output. It is the only
     * state the bean holds, and every accessor reads or writes through it.
     */
    @Hide
    public final IFMEService original;

    protected Service(IFMEService original) {
        this.original = original;
    }

    /**
     * Returns null for a null input rather than a wrapper, so callers mapping collections get null
     * for missing items.
     */
    public static Service create(IFMEService original) {
        return (original == null) ? null : new Service(original);
    }

    @ApiModelProperty(value = "Unique name of the service", required = true)
    public String getName() {
        return original.getName();
    }

    public void setName(final String name) {
        original.setName(name);
    }

    @ApiModelProperty(value = "Friendly name of the service", required = true)
    public String getDisplayName() {
        return original.getDisplayName();
    }

    public void setDisplayName(final String displayName) {
        original.setDisplayName(displayName);
    }

    @ApiModelProperty(value = "Human readable description of the service", required = true)
    public String getDescription() {
        return original.getDescription();
    }

    public void setDescription(final String description) {
        original.setDescription(description);
    }

    @Marshal(name = "url")
    @ApiModelProperty(value = "URL pattern for the web service.  The repository name and workspace name are appended to this URL when invoking the service in the context of the workspace to which it is registered.", required = true)
    public String getURLPattern() {
        return original.getURLPattern();
    }

    public void setURLPattern(final String urlPattern) {
        original.setURLPattern(urlPattern);
    }

    public boolean isEnabled() {
        return original.getIsEnabled();
    }

    public void setEnabled(final boolean isEnabled) {
        original.setIsEnabled(isEnabled);
    }

    @ApiModelProperty(value = "Properties defined for the service", required = true)
    public PropertyAccessor getProperties() {
        // Builds a new accessor wrapper on every call around whatever property accessor the
        // wrapped service returns.
        return PropertyAccessor.create(original.getPropertyAccessor());
    }

    @Marshal(name = "registers")
    @ApiModelProperty(value = "The repository item types that may be registered with the service", required = true, allowableValues = @ApiAllowableValues(list = {"WORKSPACE", "CUSTOMFORMAT", "CUSTOMTRANSFORM", "TEMPLATE"}))
    public Map<String, Boolean> getRegisterItemFlags() {
        // The map is a live view: each entrySet call asks the wrapped service again. Changed
        // registration flags show up on the next read without rebuilding this bean.
        return new AbstractMap<String, Boolean>() {
            @Override
            public Set<Entry<String, Boolean>> entrySet() {
                // form turns each enum constant into an immutable entry of its constant name and
                // its registration flag. The HashSet copies those entries, so a map built from
                // four item types holds four entries.
                return new HashSet<Entry<String, Boolean>>(
                        new FilteredCollection<Entry<String, Boolean>, IFMEItem.ItemType>(Arrays.asList(IFMEItem.ItemType.values())) {
                            @Override
                            protected Entry<String, Boolean> form(IFMEItem.ItemType object) {
                                return new SimpleImmutableEntry<String, Boolean>(
                                        object.name(),
                                        Boolean.valueOf(Service.this.original.getIsItemRegistrationAllowed(object)));
                            }
                        });
            }
        };
    }

    @Override
    public void validate(List<Problem> problems) {
        // trim makes a name such as "   " count as empty. Both fields report Reason.pattern, and
        // both checks run, so one call can add two problems.
        if (original.getName().trim().isEmpty())
            problems.add(Problem.of("name", Reason.pattern));
        if (original.getDisplayName().trim().isEmpty())
            problems.add(Problem.of("displayName", Reason.pattern));
    }
}

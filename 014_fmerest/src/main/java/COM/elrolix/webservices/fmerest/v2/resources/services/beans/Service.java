package COM.elrolix.webservices.fmerest.v2.resources.services.beans;

import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMEService;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.webservices.fmerest.v2.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v2.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.PropertyAccessor;

import com.wordnik.swagger.annotations.ApiAllowableValues;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Bean representing an instance of a <code>IFMEService</code>.  This object
 * simply generates a moderated view upon an existing instance of
 * <code>IFMEService</code>.<p>
 *
 * May be created by using the object factory as shown below.<p>
 *
 * <pre><code>
 * &nbsp;&nbsp;&nbsp;IFMEService svc = ...;
 * &nbsp;&nbsp;&nbsp;Service wrapped = Service.create(svc);
 * </code></pre>
 */
@Marshal(name="service")
public class Service implements IBeanValidator {

    /**
     * The wrapped service. Every getter and setter reads or writes straight through to it, so
     * changes made through this bean land on the original object. It is hidden from marshaling.
     */
    @Hide
    public final IFMEService original;

    /**
     * Assumes a non-null argument. create() is the path that guards against null.
     */
    protected Service(IFMEService original) { this.original = original; }

    /**
     * Object factory method.  Creates a new instance of
     * <code>Service</code>.
     */
    public static Service create(IFMEService original) {

        // Null in gives null out, so a lookup result can be wrapped without checking it first.
        return (original == null) ?
            null :
            new Service(original);
    }

    // bean features

    /**
     * Retrieves the name of this service.  Every service must have a unique
     * name.
     */
    @ApiModelProperty(value="Unique name of the service", required=true)
    public String getName() { return original.getName(); }

    /**
     * Sets the name of this service.
     */
    public void setName(String name) { original.setName(name); }

    /**
     * Retrieves the human-readable name of this service.
     */
    @ApiModelProperty(value="Friendly name of the service", required=true)
    public String getDisplayName() { return original.getDisplayName(); }

    /**
     * Sets the human-readable name of this service.
     */
    public void setDisplayName(String displayName) { original.setDisplayName(displayName); }

    /**
     * Retrieves the description of this service.
     */
    @ApiModelProperty(value="Human readable description of the service", required=true)
    public String getDescription() { return original.getDescription(); }

    /**
     * Sets the description of this service.
     */
    public void setDescription(String description) { original.setDescription(description); }

    /**
     * Retrieves the base URI pattern for this service.
     */
    @Marshal(name="url")
    @ApiModelProperty(
      value=
           "URL pattern for the web service.  The repository name and workspace name "+
           "are appended to this URL when invoking the service in the context of the "+
           "workspace to which it is registered.",
      required=true)
    public String getURLPattern() { return original.getURLPattern(); }

    /**
     * Sets the base URI pattern for this service.
     */
    public void setURLPattern(String urlPattern) { original.setURLPattern(urlPattern); }

    /**
     * Indicates whether this service is currently enabled.
     */
    public boolean isEnabled() { return original.getIsEnabled(); }

    /**
     * Sets the enabled/disabled flag.
     */
    public void setEnabled(boolean isEnabled) { original.setIsEnabled(isEnabled); }

    /**
     * Retrieves a property accessor for the properties defined in this service.
     */
    @Hide(detail=DetailLevel.low)
    @ApiModelProperty(value="Properties defined for the service", required=true)
    public PropertyAccessor getProperties() {

        return PropertyAccessor.create(original.getPropertyAccessor());
    }

    /**
     * Retrieves a read-only map of item type names to flags indicating
     * whether items of that type may be registered with this service.
     */
    @Hide(detail=DetailLevel.low)
    @Marshal(name="registers")
    @ApiModelProperty(
        value="The repository item types that may be registered with the service",
        required=true,
        allowableValues=@ApiAllowableValues(list={"WORKSPACE", "CUSTOMFORMAT", "CUSTOMTRANSFORM", "TEMPLATE"}))
    public Map<String, Boolean> getRegisterItemFlags() {

        // A live view over the original service. The entry set is rebuilt on every call, so each
        // read queries the original again for every item type and reflects later changes.
        // AbstractMap leaves put unsupported, so callers cannot modify the map.
        Map

            map=new AbstractMap<String, Boolean>(){

                @Override
                public Set<Entry<String,Boolean>> entrySet() {

                    // Holds one entry per ItemType constant, keyed by the constant's name(). For
                    // example, WORKSPACE maps to whether workspaces may be registered with this
                    // service.
                    return new HashSet<Entry<String, Boolean>>(

                        new FilteredCollection<Entry<String,Boolean>,IFMEItem.ItemType>(Arrays.asList(IFMEItem.ItemType.values())) {

                            protected Entry<String, Boolean> form(IFMEItem.ItemType object) {

                                // Immutable entries make setValue through the entry set throw,
                                // which keeps the view read-only.
                                return new SimpleImmutableEntry<String, Boolean>(
                                    object.name(),
                                    Service.this.original.getIsItemRegistrationAllowed(object));
                            }
                        });
                }
            };

        return map;
    }

    // validation

    @Override
    public void validate(List<Problem> problems) {

        // Assumes the name and display name are non-null. A whitespace-only value counts as empty.
        // Both checks always run, so one pass can report both problems.
        if(original.getName().trim().isEmpty())
            problems.add(Problem.of("name", Reason.pattern));
        if(original.getDisplayName().trim().isEmpty())
            problems.add(Problem.of("displayName", Reason.pattern));
    }
}

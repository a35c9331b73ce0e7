/*
 * Exposes a service's name and display name, each read from the wrapped summary when asked.
 * ServiceSummariesList creates one for each summary it converts.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans;

import COM.elrolix.fmeserver.api.IFMEServiceSummary;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/** Bean for the basic service info
 */
@Marshal(name="service")
public class ServiceSummary {
    /**
     * The wrapped summary, never null once built because create refuses null.
     */
    private final IFMEServiceSummary original;
    
    protected ServiceSummary(IFMEServiceSummary original)
    {
        this.original = original;
    }
    
    public static ServiceSummary create(IFMEServiceSummary original)
    {
        // Returns null for a null summary.
        return null == original ? null : new ServiceSummary(original);
    }
    
    @ApiModelProperty(value="Unique name of the service", required=true)
    public String getName() {
        return original.getName();
    }
    
    @ApiModelProperty(value="Friendly name of the service", required=true)
    public String getDisplayName() {
        return original.getDisplayName();
    }
}

/*
 * Turns the option strings of a web connection published parameter into two lists for the REST
 * model. Options carrying the EXCLUDE_SERVICES: prefix supply connection types to leave out, and
 * every other option is kept whole as an allowed connection type. Both lists are filled once in
 * the constructor, and the getters return those same collections.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiAllowableValues;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

@Marshal
// Put a description of the class in the rendering
@ApiModel (value = "Web Connection Parameter")
public class WebServiceConnectionParameter extends BasicParameter
{
    private Collection<String> connectionTypes_ = new ArrayList<String>();
    private Collection<String> excludeConnectionTypes_ = new ArrayList<String>();
    private final static String excludeServicesPrefix = "EXCLUDE_SERVICES:";

    public WebServiceConnectionParameter(IFMEParameter original, ParameterFactory.Types type, Boolean optional)
    {
        super(original, type, optional);

        for (String optionPart : original.getOptionsList()) {
            if (optionPart.startsWith(excludeServicesPrefix)) {
                String excludeServices = optionPart.substring(excludeServicesPrefix.length());
                // StringTokenizer drops empty pieces, so "EXCLUDE_SERVICES:A,,B," yields only A
                // and B. Several prefixed options all append to the same list.
                StringTokenizer tokenizer = new StringTokenizer(excludeServices, ",");
                while (tokenizer.hasMoreTokens()) {
                    excludeConnectionTypes_.add(tokenizer.nextToken());
                }
            }
            else {
                // Any option without the prefix, even an empty one, is kept verbatim and is not
                // split on commas.
                connectionTypes_.add(optionPart);
            }
        }
    }
    
    @Override
    @ApiModelProperty (value = "Web connection published parameter type", required = true, allowableValues = @ApiAllowableValues (list = "NAMED_CONNECTION"))
    public ParameterFactory.Types getType() { return super.getType(); }
    @SuppressWarnings("unused")
    @ApiModelProperty (value = "Connection types of this published parameter", required = true)
    public Collection<String> getConnectionTypes() { return connectionTypes_; }
    @SuppressWarnings("unused")
    @ApiModelProperty (value = "Connection types to exclude for this published parameter", required = true)
    public Collection<String> getExcludeConnectionTypes() { return excludeConnectionTypes_; }
}

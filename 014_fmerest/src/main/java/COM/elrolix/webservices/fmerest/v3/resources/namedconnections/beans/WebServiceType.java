/*
 * Wraps one web service type name so it marshals as a webService element with a type property;
 * create returns null for null input and otherwise a bean holding the given string.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name="webService")
public class WebServiceType {
    private String type_;
    
    protected WebServiceType(String original) {
        this.type_ = original;
    }
    
    @ApiModelProperty(value="Type of the web service", required=true)
    public String getType() {
        return type_;
    }
    
    public void setType(String type) {
        this.type_ = type;
    }
    
    public static WebServiceType create(String original) {
        return (original == null) ? null : new WebServiceType(original);
    }
}

/*
 * Carries a token-based named connection between the REST layer and the engine API. create copies
 * an engine token connection into this bean, mergeSettingsFrom fills this bean's unset fields from
 * a stored connection, and validate reports missing required fields into a list the caller
 * supplies. The key-value parameters live in one list: getParameters returns it directly and
 * setParameters appends to it, so values from either path build up in the same list. validate
 * checks category, name and type, which mergeSettingsFrom can fill in, so calling validate before
 * a merge reports fields the merge would have supplied.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnection;
import COM.elrolix.fmeserver.api.namedconnection.IFMETokenConnection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.SimpleProperty;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants.NamedConnectionType;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

@Marshal(name="tokenNamedConnection")
@ApiModel(value="Token Named Connection", parent=INamedConnection.class)
public class TokenNamedConnection implements INamedConnection {

    private String name_;
    private String type_;
    private String id_;
    private String owner_; 
    private boolean sharable_;
    private NamedConnectionType category_;
    private String accessToken_;
    private Long expiryTime_;    
    /**
     * Starts as an empty list and is never reassigned, so getParameters does not return null and
     * setParameters can only add to it.
     */
    private List<SimpleProperty> keyValues_ = new ArrayList<SimpleProperty>();

    
    @Override
    public String getName() {
        return name_;
    }
    
    public void setName(String name) {
        this.name_ = name;
    }

    @Override
    public String getType() {
        return type_;
    }
    
    public void setType(String type) {
        this.type_ = type;
    }    
    
    @Override
    public NamedConnectionType getCategory() {
        return category_;
    }
    
    public void setCategory(NamedConnectionType category) {
        this.category_ = category;
    }
    
    @ApiModelProperty(value="Access token", required=false)
    public String getAccessToken() {
        return accessToken_;
    }
    
    public void setAccessToken(String accessToken) {
        this.accessToken_ = accessToken;
    }
    
    @ApiModelProperty(value="Expiry time", required=false)
    public Long getExpiryTime() {
        return expiryTime_;
    }

    public void setExpiryTime(Long expiryTime) {
        this.expiryTime_ = expiryTime;
    }
    
    @Wrapped(child = "parameter", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty("Key values for a Token connection")
    public Collection<SimpleProperty> getParameters() {        
        // Returns the live list, not a copy, so a caller that adds to the returned collection
        // changes this connection's parameters.
        return this.keyValues_; 
    }
    
    /**
     * Adds the given key values to the existing ones.
     */
    public void setParameters(Collection<SimpleProperty> parameters) {
        // Names are not compared here, so calling this twice with the same entries, or passing
        // "scope" twice, leaves two entries; only mergeSettingsFrom matches parameters by name.
        this.keyValues_.addAll(parameters); 
    }

    @Override
    public String getID() {
        return id_;
    }
    
    public void setID(String id) {
        this.id_ = id;
    }

    @Override
    public String getOwner() {
        return owner_;
    }

    public void setOwner(String owner) {
        this.owner_ = owner;
    }

    @Override
    public boolean getSharable() {
        return sharable_;
    }

    public void setSharable(boolean sharable) {
        this.sharable_ = sharable;
    }

    
    /**
     * Copies from original only into fields this bean has left unset, so values sent in the
     * request win; owner and sharable are never copied. If original is null or not a
     * TokenNamedConnection, the instanceof test fails and nothing changes.
     */
    @Override
    public void mergeSettingsFrom(INamedConnection original) {
        if (original instanceof TokenNamedConnection) {
            TokenNamedConnection tokenNamedConnection = (TokenNamedConnection)original;
            
            // if we have changed the connection type then we should replace its properties
            // to be the properties sent in instead of merging them 
            boolean replaceProps = (this.type_ != null && !this.type_.equalsIgnoreCase(tokenNamedConnection.getType())) ? 
                                        true : false;
                        
            // Name, id and type treat whitespace-only text as unset, but category, access token
            // and expiry time treat only null as unset, so an empty access token from the request
            // is kept.
            if (this.id_ == null || this.id_.trim().isEmpty()) {                
                this.id_ = tokenNamedConnection.getID();
            }
            if (this.category_ == null) {
                this.category_ = tokenNamedConnection.getCategory();
            }
            if (this.name_ == null || this.name_.trim().isEmpty()) {
                this.name_ = tokenNamedConnection.getName();
            }
            // replaceProps was decided before this fill-in. A null type_ gives false and then
            // takes the original's type, so parameters are merged. A type_ of " " does not equal
            // the original's type, so replaceProps becomes true, parameters are not merged, and
            // type_ is then overwritten here.
            if (this.type_ == null || this.type_.trim().isEmpty()) {
                this.type_ = tokenNamedConnection.getType();
            }
            if (this.accessToken_ == null) {
                this.accessToken_ = tokenNamedConnection.getAccessToken();
            }
            if (this.expiryTime_ == null) {
                this.expiryTime_ = tokenNamedConnection.getExpiryTime();
            }

            // If replacing the connection properties just  
            // don't merge in the new properties 
            if (replaceProps) {
                // Returning here leaves keyValues_ holding only the parameters sent in with this
                // bean.
                return;
            }
            
            // merge the parameters of the two:
            // parameters of the original connection that are not present
            // here are added to this connection's parameters
            for (SimpleProperty origParam : tokenNamedConnection.getParameters()) {
                boolean paramExists = false;
                
                for (SimpleProperty thisParam : keyValues_) {
                    // Names match ignoring case and this bean's value wins. If this bean holds
                    // Scope=a and the original holds scope=b and region=c, only region=c is added.
                    if (thisParam.getName().equalsIgnoreCase(origParam.getName())) {
                        paramExists = true;
                        break;
                    }
                }

                // If we didn't find the original parameter add it in
                if (!paramExists) {
                    // Adds the original's SimpleProperty object itself, so both connections then
                    // share that instance.
                    this.keyValues_.add(origParam);
                }                
            }
        }
    }

    
    /**
     * Appends one Problem for each missing field instead of throwing, so a single call can report
     * category, name and type together; access token, expiry time, owner and parameters are not
     * checked.
     */
    @Override
    public void validate(List<Problem> problems) {
        if (this.category_ == null) {
            problems.add(Problem.of("category", Reason.required));
        } 
        
        if (this.name_ == null || name_.trim().isEmpty()) {
            problems.add(Problem.of("name", Reason.required));
        } 
        
        if (this.type_ == null || this.type_.trim().isEmpty()) {
            problems.add(Problem.of("type", Reason.required));
        }   
        
    }

    /**
     * Factory to create from its counterpart from the java engine api
     * @param original original engine api 
     * @return TokenNamedConnection REST connection
     */    
    public static TokenNamedConnection create(IFMENamedConnection original) {
        // Returns null for null input and for any engine connection that is not a token
        // connection; the instanceof test alone already rejects null.
        if (original != null && original instanceof IFMETokenConnection) {
            IFMETokenConnection tokenNamedConnection = (IFMETokenConnection)original;
            
            TokenNamedConnection conn = new TokenNamedConnection();
            // Category is always TOKEN here rather than read from the engine, and the engine's
            // family becomes this bean's type.
            conn.setCategory(NamedConnectionConstants.NamedConnectionType.TOKEN);            
            conn.setName(tokenNamedConnection.getName());
            conn.setType(tokenNamedConnection.getFamily());
            conn.setID(tokenNamedConnection.getID());
            conn.setOwner(tokenNamedConnection.getOwner());            
            conn.setSharable(tokenNamedConnection.isShareable());
            conn.setAccessToken(tokenNamedConnection.getAccessToken());
            conn.setExpiryTime(tokenNamedConnection.getExpiryTime());
            
            List<SimpleProperty> params = new ArrayList<SimpleProperty>();            
            // Each engine key-value pair becomes one SimpleProperty, in the map's iteration order;
            // because conn is new, setParameters appends them to an empty list.
            for (Map.Entry<String, String> param : tokenNamedConnection.getKeyValues().entrySet()) {
                params.add(new SimpleProperty(param.getKey(), param.getValue()));                
            }
            
            conn.setParameters(params);
            return conn;
        }
        return null; 
    }
}

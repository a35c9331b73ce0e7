/*
 * Marshaling bean for a deployment node that reads name, host and description from the wrapped
 * IFMEServerNodeInfo. Registration state is not part of that info: it is fetched lazily through
 * the supplied INodeRegistrar and then cached in the bean. Setting the state calls the registrar
 * only when the requested value differs from the current one. validate reports an empty or missing
 * name or host as required problems.
 */
package COM.elrolix.webservices.fmerest.v2.resources.deployments.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.distributed.IFMEServerNodeInfo;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v2.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v2.library.validation.Reason;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@Marshal( name = "node" )
@ApiModel(
        value = "Deployment Node"
)
public class Node implements IBeanValidator {
    //------------------------------------------------
    //-- Fields
    //------------------------------------------------

    @Hide
    public final IFMEServerNodeInfo original;
    
    /**
     * The registrar is supplied by the caller and is used only by isRegistered and setRegistered,
     * keyed by getName().
     */
    private final INodeRegistrar registrar;
    /**
     * A null value means the registrar has not been asked yet; once it is set, later reads reuse
     * the cached value and do not see changes made elsewhere.
     */
    private Boolean registered = null;

    //------------------------------------------------
    //-- ctors 
    //------------------------------------------------

    private Node(
            IFMEServerNodeInfo original,
            INodeRegistrar cbRegistrar
    ) {
        this.original = original;
        this.registrar = cbRegistrar;
    }

    public static Node create(
            IFMEServerNodeInfo original,
            INodeRegistrar cbRegistrar
    ) {
        // A null info maps to a null Node, whereas a null registrar is accepted and only fails
        // when registration is first read or written.
        return original == null ? null : new Node(original, cbRegistrar);
    } 
    
    //------------------------------------------------
    //-- Node bean properties
    //------------------------------------------------

    @ApiModelProperty(
            value = "Name of the node (typically the same as the node's host name but may be different).  This property is restricted to alphanumeric and hyphen characters."
    )
    public String getName() {
        return original.getName();
    }


    @ApiModelProperty(value = "TCP host name of the node.  This property is restricted to alphanumeric and hyphen characters.")
    public String getHost() {
        return original.getHost();
    }
    
    @ApiModelProperty(
            value = "A description of the node."
    )
    public String getDescription() {
        return original.getDescription();
    }
    
    @ApiModelProperty(
            value   = "Deployment registration status, if true then this node is a member of the 'registered' nodes list, a subset of defined nodes for convenience purposes."
    )
    public boolean isRegistered() throws FMEServerException {
        // The first call queries the registrar and stores the answer, so at most one lookup
        // happens per bean unless setRegistered changes the value.
        if(registered == null)
            registered = registrar.isNodeRegistered(getName());
        return registered;
    }
    
    public void setRegistered(boolean bReg) throws FMEServerException {
        // (de)register based on requested state and current state
        // NOTE: exclusive or operator (^)
        if(bReg ^ isRegistered()) {
            if(bReg) registrar.registerNode(getName());
            else registrar.deregisterNode(getName());
            // The cache is updated only after the registrar call returns, so if that call throws,
            // the cached state keeps its previous value.
            registered = bReg;
        }
    }

    //------------------------------------------------
    //-- IBeanValidator interface implementation 
    //------------------------------------------------

    @Override
    public void validate(List<Problem> problems) {
        // Both fields are checked independently, so a node missing both adds two Problems to the
        // caller's list.
        String name = getName();
        String host = getHost();
        if(name == null || name.isEmpty())
            problems.add(Problem.of("name", Reason.required));
        if(host == null || host.isEmpty())
            problems.add(Problem.of("host", Reason.required));
    }
}

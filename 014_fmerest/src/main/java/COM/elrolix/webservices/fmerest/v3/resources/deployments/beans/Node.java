/*
 * JSON view of a deployment node that validates its name and host and reads or changes the node's
 * registration through an INodeRegistrar callback. Name, host and description are read from the
 * wrapped server info on every call. Registration status is fetched once, when first needed, and
 * then kept in this bean.
 */
package COM.elrolix.webservices.fmerest.v3.resources.deployments.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.distributed.IFMEServerNodeInfo;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@Marshal(name = "node")
@ApiModel("Deployment Node")
public class Node implements IBeanValidator {

    @Hide public final IFMEServerNodeInfo original;
    private final INodeRegistrar registrar;
    /**
     * Null means the registrar has not been asked yet; after the first query or change it holds
     * the known status.
     */
    private Boolean registered = null;


    private Node(IFMEServerNodeInfo original, INodeRegistrar cbRegistrar) {
        this.original = original;
        this.registrar = cbRegistrar;
    }


    public static Node create(IFMEServerNodeInfo original, INodeRegistrar cbRegistrar) { return (original == null) ? null : new Node(original, cbRegistrar); }


    @ApiModelProperty("Name of the node (typically the same as the node's host name but may be different).  This property is restricted to alphanumeric and hyphen characters.")
    public String getName() {
        return original.getName();
    }

    @ApiModelProperty("TCP host name of the node.  This property is restricted to alphanumeric and hyphen characters.")
    public String getHost() {
        return original.getHost();
    }

    @ApiModelProperty("A description of the node.")
    public String getDescription() {
        return original.getDescription();
    }


    @ApiModelProperty("Deployment registration status, if true then this node is a member of the 'registered' nodes list, a subset of defined nodes for convenience purposes.")
    public boolean isRegistered() throws FMEServerException {
        // Perform a lazy call to see if the node is registered
        if( registered == null ) {
            // Only the first call reaches the registrar; later calls return the cached value, so a
            // change made elsewhere after that is not seen by this bean.
            registered = registrar.isNodeRegistered(getName());
        }

        return registered;
    }

    public void setRegistered(boolean bReg) throws FMEServerException {

        // Do nothing when the registration status is unchanged
        if( !(bReg ^ isRegistered())) {
            return;
        }


        if (bReg) {
            registrar.registerNode(getName());
        } else {
            registrar.deregisterNode(getName());
        }

        // The cache is updated only after the registrar call returns; if that call throws, the
        // cached status stays unchanged.
        registered = bReg;
    }


    @Override
    public void validate(List<Problem> problems) {

        String name = getName();
        String host = getHost();

        if (name == null || name.isEmpty()) {
            problems.add(Problem.of("name", Reason.required));
        }

        if (host == null || host.isEmpty()) {
            problems.add(Problem.of("host", Reason.required));
        }

    }
}

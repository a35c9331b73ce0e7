/*
 * Adds a failure category to the name and HTTP status of a batch-operation node. Subclasses fix
 * the status, and some also fix the category, so callers pick a kind of failure by choosing the
 * subclass.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core.beans.multistatus;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal
@ApiModel(value = "Operation Failure")
public abstract class AbstractFailedNode extends AbstractMultiStatusOperationNode {

    public static enum Reason {
        io,
        exists,
        invalid,
        missing,
        general;
    }

    @ApiModelProperty(value = "The reason the operation failed for the relevant item")
    public final Reason reason;

    protected AbstractFailedNode(String name, Reason reason, int status) {
        super(name, status);
        this.reason = reason;
    } /* constructor */

} /* class AbstractFailedNode */

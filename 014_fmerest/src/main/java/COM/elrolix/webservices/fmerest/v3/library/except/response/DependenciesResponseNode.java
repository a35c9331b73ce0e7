package COM.elrolix.webservices.fmerest.v3.library.except.response;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

/**
 * An implementation of {@link ResourceCentricResponseNode} that includes named dependencies as well.
 *
 */
@Marshal
public class DependenciesResponseNode extends ResourceCentricResponseNode {

    @ApiModelProperty(value = "A list of dependencies upon which the operation depends to succeed")
    @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
    public final Collection<?> dependencies;

    /**
     * Construct the base response node with dependents.
     *
     * @param sMessage
     *            the message to include.
     * @param sWhat
     *            the resource name in question.
     * @param reason
     *            the reason for the failure.
     * @param dependencies
     *            the dependencies of this resource.
     */
    public DependenciesResponseNode(String sMessage, String sWhat, Reason reason, Collection<?> dependencies) {
        super(sMessage, sWhat, reason);
        // The collection is kept by reference, not copied, so later changes by the caller show in
        // the response. Elements may be of any type.
        this.dependencies = dependencies;
    }
}

package COM.elrolix.webservices.fmerest.v2.library.except.response;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

/**
 * Specialization of the {@link ResourceCentricResponseNode}, which returns information about
 * what dependencies are responsible for the cause of the condition.
 */
@Marshal
public class DependenciesResponseNode
    extends ResourceCentricResponseNode
{
    @ApiModelProperty("A list of dependencies upon which the operation depends to succeed")
    @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
    public final Collection<?> dependencies;

    public DependenciesResponseNode(String sMessage, String sWhat, Reason reason, Collection<?> dependencies)
    {
        super(sMessage, sWhat, reason);
        // The collection is kept by reference, not copied, so changes the caller makes before
        // marshaling appear in the response. A null collection is stored as is.
        this.dependencies = dependencies;
    }
}

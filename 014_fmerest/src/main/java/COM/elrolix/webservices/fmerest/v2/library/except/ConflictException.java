/*
 * Public 409 Conflict exception whose body is a resource-centric node with a message, the affected
 * item and a reason, optionally extended with a collection of dependencies.
 */
package COM.elrolix.webservices.fmerest.v2.library.except;

import COM.elrolix.webservices.fmerest.v2.library.except.response.DependenciesResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;

import java.util.Collection;

@SuppressWarnings ("serial")
public class ConflictException extends AbstractConflictException {
	public ConflictException(String sMessage, String sWhat, ResourceCentricResponseNode.Reason reason) {
		super(new ResourceCentricResponseNode(sMessage, sWhat, reason));
	}
	public ConflictException(String sMessage, String sWhat, ResourceCentricResponseNode.Reason reason, Collection<?> dependencies) {
		super(new DependenciesResponseNode(sMessage, sWhat, reason, dependencies));
	}
	// Lets subclasses pass their own resource-centric node, which narrows the base class's wider
	// BaseResponseNode bound.
	protected<T extends ResourceCentricResponseNode> ConflictException(T entity) {
		super(entity);
	}
}

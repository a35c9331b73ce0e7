/*
 * 409 Conflict exception whose body names the resource concerned and the reason, and can also list
 * the dependencies behind the conflict.
 */
package COM.elrolix.webservices.fmerest.v3.library.except;

import COM.elrolix.webservices.fmerest.v3.library.except.response.DependenciesResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode.Reason;

import java.util.Collection;

public class ConflictException extends AbstractConflictException {

	public ConflictException(String sMessage, String sWhat,
			Reason reason) {
		super(new ResourceCentricResponseNode(sMessage, sWhat, reason));
	}
	
	public ConflictException(String sMessage, String sWhat, Reason reason, Collection<?> dependencies) {
		super(new DependenciesResponseNode(sMessage, sWhat, reason, dependencies));
	}

	/**
	 * Lets subclasses pass their own node, bounded to resource-centric nodes rather than the
	 * parent's base node.
	 */
	protected <T extends ResourceCentricResponseNode> ConflictException(T entity) {
		super(entity);
	}
}

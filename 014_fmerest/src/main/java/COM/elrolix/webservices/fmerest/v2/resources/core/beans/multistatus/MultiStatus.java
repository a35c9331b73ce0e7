/*
 * Collects the per-item outcomes of a batch operation and turns them into a single JAX-RS
 * response. Callers add nodes first and call spec last; spec reads the list as it stands at that
 * moment.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core.beans.multistatus;

import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.resources.core.beans.CollectionContainer;

import java.util.LinkedList;
import java.util.ListIterator;

import javax.ws.rs.core.Response;

@Marshal(name = "multistatus")
@Wrapped(child = "operation", dialect = SyntaxDialect.CollectionWrapped)
public class MultiStatus extends LinkedList<AbstractMultiStatusOperationNode> {

	public Response.ResponseBuilder spec () {
		// The flag stays true only if every node both reports 200 and is a SuccessOperationNode.
		// An empty list also stays true, which gives a 200 response with an empty collection.
		boolean bAllSuccessful = true;
		for (AbstractMultiStatusOperationNode node : this) {
			bAllSuccessful &= node.status == Response.Status.OK.getStatusCode() &&
							  node instanceof SuccessOperationNode;
		}

		if (bAllSuccessful)
			return Response.status(Response.Status.OK)
						   .entity(CollectionContainer.create(new FilteredCollection<Object, AbstractMultiStatusOperationNode>(this) {
									@Override
									protected Object form (AbstractMultiStatusOperationNode object) {
										return ((SuccessOperationNode)object).entity;
									}
							}));
		else
			return Response.status(207/*Multi-Status*/).entity(this);
	} /* spec */

	public void addSuccess (String name, Object entity) {
		add (new SuccessOperationNode (name, entity));
	} /* addSuccess */

	public void mergeSuccess (String name, Object entity) {
		// Removes every earlier node with this name, success or failure, then appends one success.
		// The name therefore ends up with a single entry, at the end of the list.
		for (ListIterator<AbstractMultiStatusOperationNode> i = listIterator(); i.hasNext();) {
			if (i.next().name.equals(name)) {
				i.remove();
			}
		}
		addSuccess(name, entity);
	} /* mergeSuccess */

	public void addConflict (String name, AbstractFailedNode.Reason reason) {
		add (new ConflictFailedNode (name, reason));
	} /* addConflict */

	public void addInvalid (String name) {
		add (new InvalidFailedNode (name));
	} /* addInvalid */

	public void addIOFailure (String name) {
		add (new IOFailedNode (name));
	} /* addIOFailure */

	public void addMissing (String sService) {
		add (new NotFoundFailedNode (sService));
	} /* addMissing */

} /* class MultiStatus */

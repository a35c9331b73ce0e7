/*
 * Collects per-operation outcomes of a batch request as a list of success and failure nodes, and
 * spec turns the list into a JAX-RS response. Callers fill the list through the add and merge
 * methods, then call spec once the batch is finished.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus;

import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.CollectionContainer;

import java.util.LinkedList;
import java.util.ListIterator;

import javax.ws.rs.core.Response;

@Marshal(name = "multistatus")
@Wrapped(
   child = "operation",
   dialect = SyntaxDialect.CollectionWrapped
)
public class MultiStatus extends LinkedList<AbstractMultiStatusOperationNode> {
   
   // All successful: 200 with the plain entities; otherwise 207 with every operation node.
   public Response.ResponseBuilder spec() {
      // Starts true, so an empty list yields a 200 with an empty collection.
      boolean bAllSuccessful = true;
      for (AbstractMultiStatusOperationNode node : this) {
         // A node counts only if it is a SuccessOperationNode whose status is 200; one failing
         // node turns the whole response into a 207 carrying every node.
         bAllSuccessful &= node.status == Response.Status.OK.getStatusCode() && node instanceof SuccessOperationNode;
      }
      if (bAllSuccessful)
         return Response.status(Response.Status.OK).entity(
            CollectionContainer.create(new FilteredCollection<Object, AbstractMultiStatusOperationNode>(this) {
               @Override
               protected Object form(AbstractMultiStatusOperationNode object) {
                  // The cast holds because this branch runs only when every node is a
                  // SuccessOperationNode.
                  return ((SuccessOperationNode)object).entity;
               }
            }));
      return Response.status(207).entity(this);
   }

   public void addSuccess(String sName, Object entity) {
      add(new SuccessOperationNode(sName, entity));
   }

   public void mergeSuccess(String sName, Object entity) {
      // Removes every earlier node with the same name, success or failure, before appending the
      // new success, so that name ends with one node at the end of the list.
      for (ListIterator<AbstractMultiStatusOperationNode> i = listIterator(); i.hasNext(); )
         if (i.next().name.equals(sName))
            i.remove();
      addSuccess(sName, entity);
   }

   public void addConflict(String sName, AbstractFailedNode.Reason reason) {
      add(new ConflictFailedNode(sName, reason));
   }

   public void addInvalid(String sName) {
      add(new InvalidFailedNode(sName));
   }

   public void addIOFailure(String sName) {
      add(new IOFailedNode(sName));
   }

   public void addMissing(String sService) {
      add(new NotFoundFailedNode(sService));
   }
}

/*
 * Collects per-item results of a batch operation as an ordered list of success and failure entries
 * and turns them into one HTTP response. Callers append entries through the add methods while
 * processing items, then call spec() at the end to pick the status: 200 with only the entities
 * when every entry succeeded, or 207 with the full list otherwise. Entries keep insertion order
 * and duplicate names are allowed unless mergeSuccess is used.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.CollectionContainer;

import java.util.LinkedList;
import java.util.ListIterator;

import javax.ws.rs.core.Response;

/**
 * Marshalling Constraint:
 * All items in the this list must be marshallable by value type and use the same syntax of the collection by way of
 * reference.
 */
@SuppressWarnings("serial")
@Marshal(name = "multistatus")
@Wrapped(child = "operation", dialect = SyntaxDialect.CollectionWrapped)
public class MultiStatus extends LinkedList<AbstractMultiStatusOperationNode>
{
    /**
     * Returns an OK response with the entities when every operation succeeded, otherwise a 207 multi-status response
     */
    public Response.ResponseBuilder spec()
    {
        // Starts true, so an empty list counts as all successful and yields 200 with an empty
        // collection.
        boolean bAllSuccessful = true;
        // An entry counts only if it is a SuccessOperationNode with status 200, so a single 409
        // conflict among ten successes turns the whole result into 207.
        for (AbstractMultiStatusOperationNode node: this)
            bAllSuccessful &= (node.status == Response.Status.OK.getStatusCode() && node instanceof SuccessOperationNode);
        if (bAllSuccessful)
        {
            // Each success entry is exposed as its bare entity, so the 200 body lists entities
            // without names or statuses.
            return
              Response
                .status(Response.Status.OK)
                .entity(
                  CollectionContainer.create(
                    new FilteredCollection<Object, AbstractMultiStatusOperationNode>(this)
                    {
                        @Override
                        protected Object form(AbstractMultiStatusOperationNode object)
                        {
                            // The cast holds because the loop above confirmed every entry is a
                            // SuccessOperationNode.
                            return ((SuccessOperationNode)object).entity;
                        }
                    }
                  )
                );
        }
        else
        {
            // The list itself is the body, so each entry is marshalled with its name, status and,
            // for failures, its reason.
            return Response.status(207).entity(this);
        }
    }

    /**
     * Appends without looking for an earlier entry of the same name; mergeSuccess replaces
     * instead.
     */
    public void addSuccess(String name, Object entity)
    {
        add(new SuccessOperationNode(name, entity));
    }

    public void mergeSuccess(String name, Object entity)
    {
        // Removes every existing entry with this name, success or failure, then appends one
        // success, so the item ends up last with a single entry. Existing entries must have
        // non-null names because equals is called on them.
        for (ListIterator<AbstractMultiStatusOperationNode> i = listIterator(); i.hasNext(); )
        {
            // Removing through the iterator keeps the traversal valid; removing through the list
            // here would throw ConcurrentModificationException.
            if (i.next().name.equals(name))
                i.remove();
        }
        addSuccess(name, entity);
    }

    public void addConflict(String name, AbstractFailedNode.Reason reason)
    {
        add(new ConflictFailedNode(name, reason));
    }

    public void addInvalid(String name)
    {
        add(new InvalidFailedNode(name));
    }

    public void addIOFailure(String name)
    {
        add(new IOFailedNode(name));
    }

    /**
     * Status 404, but unlike the other failures this entry carries no reason field.
     */
    public void addMissing(String sService)
    {
        add(new NotFoundFailedNode(sService));
    }

    public void addFMEServerException(String name, FMEServerException e)
    {
        int statusCode;
        // For example an AUTHORIZATION failure becomes 403 and NOT_FOUND becomes 404; any type not
        // listed falls through to 500.
        switch (e.getExceptionType())
        {
            case AUTHENTICATION:
                statusCode = Response.Status.UNAUTHORIZED.getStatusCode();
                break;
            case AUTHORIZATION:
                statusCode = Response.Status.FORBIDDEN.getStatusCode();
                break;
            case COMMUNICATION:
                statusCode = Response.Status.SERVICE_UNAVAILABLE.getStatusCode();
                break;
            case CONFLICT:
                statusCode = Response.Status.CONFLICT.getStatusCode();
                break;
            case UNPROCESSABLE_REQUEST:
                statusCode = 422;
                break;
            case NOT_FOUND:
                statusCode = Response.Status.NOT_FOUND.getStatusCode();
                break;
            default:
                statusCode = Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
                break;
        }
        // Every server exception is stored with reason general, so the type shows only in the
        // status code and message.
        add(new FMEServerFailedNode(name, AbstractFailedNode.Reason.general, statusCode, e.getLocalizedMessage()));
    }
}

/*
 * Holds the transformation requests submitted together, marshalled as a wrapped list of request
 * elements.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Several transformation requests for one workspace, submitted together.
 */
@ApiModel( value = "RequestList", description = "A list of transformation requests" )
@Marshal( name = "requests" )
public class RequestList {

	/**
	 * Never null: the list starts empty, and setRequests swaps a null argument for a new empty
	 * list.
	 */
	private List<Request> requests_ = new ArrayList<Request>();

	@Wrapped( child = "request", dialect = SyntaxDialect.CollectionWrapped )
	@ApiModelProperty( value = "The transformation requests", required = true )
	public List<Request> getRequests() {
		// Returns the held list itself, not a copy, so changes made through it reach this bean.
		return requests_;
	}
	public void setRequests(List<Request> requests) {
		requests_ = (requests == null) ? new ArrayList<Request>() : requests;
	}
}

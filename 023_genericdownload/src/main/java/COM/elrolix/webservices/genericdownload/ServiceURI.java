package COM.elrolix.webservices.genericdownload;

import COM.elrolix.utility.ds.Pather;

import javax.servlet.http.HttpServletRequest;

/**
 * Represents a service URI; a URI containing a pathInfo component, e.g.
 * <pre>
 *	protocol :   //host:port/ context / pathInfo ?queryString
 *	http     :// MyHost:8080/services/v3/download.fmw
 * </pre>
 * The pathInfo component is a repository/workspace filesystem path with 1 or more components:
 * <pre>
 * 		[/repository/workspace(.fmw)][/path...]
 * </pre>
 * The implementation assumes (and validates) that there are at least 2 path components the first being the
 * name of a named repository on the server, and the 2nd component being the name of a workspace held in that repository.
 *
 */
public class ServiceURI {
	
	/**
	 * name of repository containing the service definition
	 */
	final public String repository;
	
	/**
	 * name of workspace defining the service (named 'xxx.fmw')
	 */
	final public String workspace; // workspace containing the service definition
	
	/**
	 * any remaining components in the path
	 */
	final public Pather path;
	
	/**
	 * Constructs from the pathInfo component of a service URI.
	 * @param sURI	pathInfo component of a service URI
	 */
	private ServiceURI(String sURI) {
		Pather path = Pather.of(sURI);
		// At least two components, repository then workspace, are required. Fewer throws
		// IllegalArgumentException carrying the raw pathInfo.
		if( path.count < 2 ) {
			throw new IllegalArgumentException(sURI);
		}
		
		repository = path.component[0];
		workspace = path.component[1];
		// path keeps only the components after the repository and the workspace.
		this.path = path.from(2);
	}
	
	/**
	 * Factory to construct from servlet {@link HttpServletRequest}.
	 * @return either a new instance or <code>null</code> if the request does not
	 * 	contain a pathInfo component (i.e. equals <code>null</code>)
	 */
	public static ServiceURI from(HttpServletRequest request) {
		// null is returned only when the request has no pathInfo. A pathInfo with fewer than two
		// components throws from the constructor instead.
		return request.getPathInfo() == null ? null : new ServiceURI( request.getPathInfo() );
	}

}

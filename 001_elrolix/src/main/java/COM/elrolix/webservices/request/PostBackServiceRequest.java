/*
 * Reads its input straight from the servlet request's parameters, with no parsed body. Both
 * reading methods ignore the node name. Either one therefore fills a map with every parameter, or
 * fills a bean's properties whose names match.
 */
package COM.elrolix.webservices.request;

import COM.elrolix.utility.ds.Pather;
import COM.elrolix.webservices.SyntaxDialect;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A request whose input is its parameters (query string or url-encoded form): each parameter
 * is read into the property of the same name.
 */
public class PostBackServiceRequest extends AbstractServiceRequest {

	public PostBackServiceRequest(HttpServletRequest req, Pather path, RequestMethod method, Map<String, String> mapTags) {
		// The path is not used, and the dialect is fixed to Default.
		super(req, SyntaxDialect.Default, method, mapTags);
	}

	@Override
	public void loadNode(String sNode, Object target) throws ServiceRequestException, IntrospectionException,
			InvocationTargetException, IllegalAccessException {
		// loadNode and pluckInto behave the same here; sNode has no effect.
		readParameters(parameters(), target);
	}

	@Override
	public void pluckInto(String sNode, Object target) throws ServiceRequestException, IntrospectionException,
			InvocationTargetException, IllegalAccessException {
		readParameters(parameters(), target);
	}

	@Override
	public RequestFormatType getType() {
		return RequestFormatType.FORM;
	}
}

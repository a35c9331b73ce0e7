/*
 * Backs the map-based requests with a fixed, ordered copy of the name-to-text values the factory
 * built. Both reading methods expose that copy to the shared parameter reader as a request
 * context. A map target therefore receives every pair, a bean receives the values of its matching
 * properties, and the node name is ignored.
 */
package COM.elrolix.webservices.request;

import COM.elrolix.web.marshaling.reader.IRequestContext;
import COM.elrolix.webservices.SyntaxDialect;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A request whose input is a flat map of names to text values, however it arrived; it is read
 * whole into a map (or into the properties of the same names of an object).
 */
public abstract class AbstractMapServiceRequest extends AbstractServiceRequest {

	private final Map<String, String> values_;

	protected AbstractMapServiceRequest(HttpServletRequest req, Map<String, String> values,
			Map<String, String> mapTags) {
		// The method is taken from the servlet's method name, and RequestMethod.valueOf throws
		// IllegalArgumentException for a name that is not one of its constants. The dialect is
		// always Default.
		super(req, SyntaxDialect.Default, RequestMethod.valueOf(req.getMethod()), mapTags);
		// The copy keeps later changes to the caller's map from showing here, and it keeps
		// insertion order so names enumerate in the order the factory put them.
		values_ = Collections.unmodifiableMap(new LinkedHashMap<String, String>(values));
	}

	@Override
	public void pluckInto(String sNode, Object target) throws ServiceRequestException, IntrospectionException,
			InvocationTargetException, IllegalAccessException {
		readParameters(new IRequestContext() {
			@Override
			public String getParameter(String sName) {
				return values_.get(sName);
			}

			@Override
			public String[] getListParameters(String sName) {
				String s = values_.get(sName);
				// Each name holds one value, so a list parameter is a one-element array, or null
				// when the name is absent.
				return s == null ? null : new String[] { s };
			}

			@Override
			public Enumeration<String> getNames() {
				return Collections.enumeration(values_.keySet());
			}
		}, target);
	}

	@Override
	public void loadNode(String sNode, Object target) throws ServiceRequestException, IntrospectionException,
			InvocationTargetException, IllegalAccessException {
		pluckInto(sNode, target);
	}
}

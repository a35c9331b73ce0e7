/*
 * Lets Jersey inject GlobalParams: getValue asks the resource context for the class, so Jersey
 * constructs it and fills its query field.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core;

import com.sun.jersey.api.core.ResourceContext;
import com.sun.jersey.spi.inject.Injectable;

import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
public class GlobalParamsProvider implements Injectable<GlobalParams> {

	@Context
	private ResourceContext context;

	@Override
	public GlobalParams getValue () {
		return context.getResource(GlobalParams.class);
	} /* getValue */

} /* class GlobalParamsProvider */

/*
 * Lets @Context inject any class marked @PerRequest by asking the ResourceContext for an instance
 * of it. Each such class, for example URIBuilder or DateFormatRequest, is then created by Jersey
 * with its own @Context fields filled in. Types without that annotation get null, which leaves
 * them to other providers.
 */
package COM.elrolix.webservices.fmerest.v3.library.spi;

import com.sun.jersey.api.core.ResourceContext;
import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ComponentScope;
import com.sun.jersey.spi.inject.Injectable;
import com.sun.jersey.spi.inject.InjectableProvider;
import com.sun.jersey.spi.resource.PerRequest;

import java.lang.reflect.Type;

import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
public class CoreRequestInjectablesProvider implements InjectableProvider< Context, Type >
{
	@Context
	private ResourceContext context;
	
	public ComponentScope getScope()
	{
		return ComponentScope.PerRequest;
	}

	@SuppressWarnings("rawtypes")
    @Override
	public Injectable getInjectable( ComponentContext componentContext, final Context injectionSource, final Type type )
	{
		// Only plain classes are checked; parameterized or wildcard types never match.
		if( type instanceof Class< ? > )
		{
			PerRequest anno = ( (Class< ? >)type ).getAnnotation( PerRequest.class );
			if( anno != null )
				return new Injectable()
			    {
					@SuppressWarnings( "unchecked" )
					public Object getValue()
						{
							// The lookup happens each time the value is read rather than once when
							// the injectable is created.
							return context.getResource( (Class< Object >)type );
						}
			    };
		}
		
		return null;
	}
}

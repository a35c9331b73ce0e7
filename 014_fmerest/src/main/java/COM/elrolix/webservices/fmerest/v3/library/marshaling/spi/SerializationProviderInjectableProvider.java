/*
 * Supplies one shared SerializationProvider to anything that asks for it through @Context. After
 * injection, the @PostConstruct step reads a servlet init parameter listing packages, scans them
 * and compiles the provider. getInjectable then hands out this object for SerializationProvider
 * targets, and getValue returns that same provider. If scanning or compiling fails, the error is
 * only logged, so the provider is still injected, just without those properties.
 */
package COM.elrolix.webservices.fmerest.v3.library.marshaling.spi;

import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.SerializationProvider;

import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ComponentScope;
import com.sun.jersey.spi.inject.Injectable;
import com.sun.jersey.spi.inject.InjectableProvider;

import java.beans.IntrospectionException;
import java.lang.reflect.Type;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.servlet.ServletContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
public class SerializationProviderInjectableProvider implements InjectableProvider< Context, Type >,
                                                                Injectable< SerializationProvider >
{	
	private static final String kInitParamName_ProviderPackageList = "com.safe.webservices.fmerest.v3.entity-marshaling.config.property.packages"; 
	
	/**
	 * Created once per instance; with Singleton scope every injection point shares it, so
	 * scanPackages and compile must finish in constructor() before any request reads it.
	 */
	private final SerializationProvider provider = new SerializationProvider( new SerializationProps.SyntaxTypes[] { SerializationProps.SyntaxTypes.Methods,
																													  SerializationProps.SyntaxTypes.Fields } );
	
	@Context
	private ServletContext context;
	
	@PostConstruct
	public void constructor()
	{
		String sPackages = context.getInitParameter( kInitParamName_ProviderPackageList );
		if( sPackages != null && !sPackages.isEmpty() )
		{
			// Splits on ';', ':' or ',' and trims surrounding whitespace, so "a.b ; c.d,e" becomes
			// {"a.b", "c.d", "e"}.
			String[] vsPackages = sPackages.split( "\\s*[;:,]\\s*" );
			if( vsPackages != null )
			{
				try
				{
					provider.scanPackages( vsPackages );
					provider.compile();
				}
				catch( IntrospectionException e )
				{
					Logger.getLogger( SerializationProviderInjectableProvider.class.getName() ).log( Level.SEVERE,
																									 "Failure compiling serialization properties",
																									 e );
				}
				catch( NullPointerException e )
				{
					Logger.getLogger( SerializationProviderInjectableProvider.class.getName() ).log( Level.SEVERE,
																									 "Failure collecting / compiling serialization properties",
																									 e );
				}
			}
			else
				Logger.getLogger( SerializationProviderInjectableProvider.class.getName() ).warning( "Specified no packages to scan for serialization" );
		}
	}
	
	public ComponentScope getScope()
	{
		return ComponentScope.Singleton;
	}
	
	@SuppressWarnings( "rawtypes" )
	@Override
	public Injectable getInjectable( ComponentContext ic, Context c, Type type )
	{
		// Matches only the exact SerializationProvider class; subclasses or parameterized types
		// get null, so Jersey falls back to other providers for them.
		if( type == SerializationProvider.class )
			return this;
		else
			return null;
	}
	
	@Override
	public SerializationProvider getValue()
	{
		return provider;
	}
}

package COM.elrolix.webservices.fmerest.v2.library.marshaling.spi;

import COM.elrolix.webservices.fmerest.v2.library.marshaling.DetailLevelRequested;

import com.sun.jersey.api.core.ResourceContext;
import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ComponentScope;
import com.sun.jersey.spi.inject.Injectable;
import com.sun.jersey.spi.inject.InjectableProvider;

import java.lang.reflect.Type;

import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

//this class provides a DetailLevelRequested instance as @Context injection for jax-rs resources, resolved per request

@Provider
public class DetailLevelInjectableProvider implements InjectableProvider<Context, Type>, Injectable<DetailLevelRequested>
{
   @Override //implements Injectable<X>
   public DetailLevelRequested getValue()
   {
      //pull the instance from the application's dependency injection scope:
      return context.getResource(DetailLevelRequested.class);
   }

   @Override  //implements InjectableProvider
   public ComponentScope getScope()
   {
      // Per-request scope, so every request gets its own detail level instead of one shared across
      // the application.
      return ComponentScope.PerRequest;
   }

   @Override  //implements InjectableProvider
   public Injectable getInjectable(ComponentContext componentContext, Context context, Type type)
   {
      if (DetailLevelRequested.class.equals(type))
         return this;
      else
         return null;
   }

   @Context
   private ResourceContext context; //this is injected by default and never changes during runtime.
}

/*
 * Lets any class annotated @PerRequest be injected through @Context. For such a type the container
 * receives an Injectable that asks the ResourceContext for an instance each time a value is
 * needed, so the type's own scope decides its lifetime.
 */
package COM.elrolix.webservices.fmerest.v2.library.spi;

import com.sun.jersey.api.core.ResourceContext;
import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ComponentScope;
import com.sun.jersey.spi.inject.Injectable;
import com.sun.jersey.spi.inject.InjectableProvider;
import com.sun.jersey.spi.resource.PerRequest;

import java.lang.reflect.Type;

import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

//this Injectables Provider provides anything annotated with @PerRequest as an injectable resource
@Provider
public class CoreRequestInjectablesProvider implements InjectableProvider<Context, Type>
{
   @Override
   public ComponentScope getScope()
   {
      return ComponentScope.PerRequest;
   }

   @Override
   public Injectable getInjectable(ComponentContext componentContext, Context context, final Type type)
   {
      // Parameterized and other non-Class types are skipped, and null tells the container to look
      // elsewhere.
      if (type instanceof Class)
      {
         PerRequest anno;
         if ((anno = (PerRequest) ((Class) type).getAnnotation(PerRequest.class)) != null)
         {
            return new Injectable()
            {
               public Object getValue()
               {
                  // The qualified access reaches the provider's injected ResourceContext, because
                  // the Context parameter shadows the field name.
                  return CoreRequestInjectablesProvider.this.context.getResource((Class) type);
               }
            };
         }
      }
      return null;
   }

   @javax.ws.rs.core.Context  //jax-rs injection annotation
   private ResourceContext context; //this is injected by default and never changes during runtime.
}

/*
 * Presents a collection of IFMEParameter objects as IParameter objects, marshaled as "parameters"
 * with one "parameter" child each. form converts each element through ParameterFactory, and the
 * original collection is kept so lookup can search it by name.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

@Marshal(name = "parameters")
@Wrapped(child = "parameter", dialect = SyntaxDialect.CollectionWrapped)
public class ParametersList extends FilteredCollection<IParameter, IFMEParameter>
{  private final Collection<IFMEParameter> original;

   protected ParametersList(Collection<IFMEParameter> orig)
   {  super(orig);
      this.original = orig;
   }

   /**
    * A null collection yields null, not an empty list.
    */
   public static ParametersList create(Collection<IFMEParameter> orig)
   {  return (orig == null) ? null : new ParametersList(orig);
   }

   @Override
   protected IParameter form(IFMEParameter object)
   {  return ParameterFactory.createParameter(object);
   }

   /**
    * Linear, case-insensitive name search that builds a new IParameter for the first match;
    * returns null for a null or absent name.
    */
   public IParameter lookup(String sName)
   {   if (sName != null)
      {  for (IFMEParameter param : original)
         {   if (param.getName().equalsIgnoreCase(sName))
            {
               return ParameterFactory.createParameter(param);
            }
         }
      }
      return null;
   }
}

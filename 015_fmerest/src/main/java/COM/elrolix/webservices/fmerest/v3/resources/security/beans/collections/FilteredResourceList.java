/*
 * Presents a collection of server application resources as Resource beans, optionally limited to
 * one category. The raw resources go to the FilteredCollection base. form supplies the conversion
 * of each element into a Resource, and meetsCriteria supplies the category test.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections;

import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Resource;

import java.util.Collection;

@Marshal(name = "resources")
@Wrapped(child = "resource", dialect = SyntaxDialect.CollectionWrapped)
public class FilteredResourceList extends FilteredCollection<Resource, IFMEApplicationResource>
{
  /**
   * Passed to Resource.wrap for each element.
   */
  private final CoreConnection security_;
  /**
   * Null means no category filter.
   */
  private final String        category_;

  private
      FilteredResourceList(CoreConnection security,
                           Collection<IFMEApplicationResource> resources)
  {
    this(security, null, resources);
  }

  private
      FilteredResourceList(CoreConnection security,
                           String sCategoryFilter,
                           Collection<IFMEApplicationResource> resources)
  {
    super(resources);

    this.security_ = security;
    this.category_ = sCategoryFilter;
  }

  public static
      FilteredResourceList
      create(CoreConnection security,
             Collection<IFMEApplicationResource> resources)
  {
    return new FilteredResourceList(security, resources);
  }

  public static
      FilteredResourceList
      create(CoreConnection security,
             String sCategoryFilter,
             Collection<IFMEApplicationResource> resources)
  {
    return new FilteredResourceList(security, sCategoryFilter, resources);
  }

  @Override
  protected
      Resource
      form(IFMEApplicationResource object)
  {
    // Resource.wrap turns a null element into null rather than throwing.
    return Resource.wrap(security_, object);
  }

  @Override
  protected
      boolean
      meetsCriteria(IFMEApplicationResource search)
  {
    // Exact, case-sensitive match. A filter of "Web" rejects a resource in "web", and a resource
    // with a null category fails whenever a filter is set.
    return (category_ == null) || category_.equals(search.getCategory());
  }
}

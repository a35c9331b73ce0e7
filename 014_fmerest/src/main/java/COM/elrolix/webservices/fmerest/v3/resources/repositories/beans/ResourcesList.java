package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans;

import COM.elrolix.fmeserver.api.IFMEResource;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

/**
 * A filtered dataset view for transforming {@link IFMEResource}s to {@link Resource}s.
 */
@Marshal(name = "resources")
@Wrapped(child = "resource", dialect = SyntaxDialect.CollectionWrapped)
public class ResourcesList extends FilteredCollection<Resource, IFMEResource> {
  /**
   * Original collection for get() to filter gets from.
   *
   * @param orig The original collection of resources
   */
  protected ResourcesList(final Collection<IFMEResource> orig) {
    // The source collection is kept and each element is converted through form.
    super(orig);
  }

  /**
   * @param original the original DTOs to expose via {@link ResourcesList}.
   * @return A new ResourcesList object constructed from original.
   */
  public static ResourcesList create(final Collection<IFMEResource> original) {
    // A null source yields a null list rather than an empty one.
    return original == null ? null: new ResourcesList(original);
  }

  /**
   * Filtration function: build a Resource view of a IFMEResource object.
   */
  @Override
  protected Resource form(final IFMEResource object) {
    // A null element converts to a null Resource.
    return Resource.create(object);
  }
}

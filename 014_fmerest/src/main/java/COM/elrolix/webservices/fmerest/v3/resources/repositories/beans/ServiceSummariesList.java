package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans;

import COM.elrolix.fmeserver.api.IFMEServiceSummary;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

/**
 * A filtered dataset view for transforming {@link IFMEServiceSummary}s to {@link ServiceSummary}s.
 */
@Marshal(name = "services")
@Wrapped(child = "service", dialect = SyntaxDialect.CollectionWrapped)
public class ServiceSummariesList extends FilteredCollection<ServiceSummary, IFMEServiceSummary> {
  /**
   * Original collection for get() to filter gets from.
   *
   * @param orig The original collection of services
   */
  protected ServiceSummariesList(final Collection<IFMEServiceSummary> orig) {
    // The source collection is kept and each element is converted through form.
    super(orig);
  }

  /**
   * @param original the original DTOs to expose via {@link ServiceSummariesList}.
   * @return A new ServiceSummariesList object constructed from original.
   */
  public static ServiceSummariesList create(final Collection<IFMEServiceSummary> original) {
    // A null source yields a null list rather than an empty one.
    return original == null ? null: new ServiceSummariesList(original);
  }

  /**
   * Filtration function: build a Service Summary view of a IFMEServiceSummary object.
   */
  @Override
  protected ServiceSummary form(final IFMEServiceSummary object) {
    // A null element converts to a null ServiceSummary.
    return ServiceSummary.create(object);
  }
}

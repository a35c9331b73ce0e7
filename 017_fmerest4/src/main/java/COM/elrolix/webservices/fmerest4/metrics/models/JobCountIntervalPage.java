/*
 * Gives the generic Page a concrete JobCountInterval element type, for the job count endpoint's
 * response and its API docs.
 */
package COM.elrolix.webservices.fmerest4.metrics.models;

import COM.elrolix.webservices.fmerest4.common.models.Page;

import java.util.Collection;

public class JobCountIntervalPage extends Page<JobCountInterval> {

  public JobCountIntervalPage(Collection<JobCountInterval> orig, long totalCount, long limit, long offset) {
    super(orig, totalCount, limit, offset);
  }

}
